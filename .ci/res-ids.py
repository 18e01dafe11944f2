#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml from what src/main/res defines, so that aapt gives every
resource the id that the given R.java holds. Run from the project's root after adding or removing a resource."""
import os, re, sys

RES = "src/main/res"
R_JAVA = "src/main/java/jin/example/migj/R.java"

given = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        given[(kind, m.group(1))] = int(m.group(2))

defined = set()
ids = set()
for folder in sorted(os.listdir(RES)):
    base = folder.split("-")[0]
    path = os.path.join(RES, folder)
    for name in sorted(os.listdir(path)):
        file = os.path.join(path, name)
        text = open(file, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
        ids.update(re.findall(r"@\+?id/(\w+)", text))
        if base != "values":
            defined.add((base, re.sub(r"(\.9)?\.\w+$", "", name)))
        elif name not in ("public.xml", "ids.xml"):
            for tag, attrs in re.findall(r"<(\w[\w-]*)\s([^>]*?)/?>", text):
                named = re.search(r'\bname="([^"]+)"', attrs)
                if not named or tag in ("declare-styleable", "enum", "flag", "public"):
                    continue
                typed = re.search(r'\btype="(\w+)"', attrs)
                if tag == "item" and not typed:
                    continue
                t = typed.group(1) if tag == "item" else {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                if t == "id":
                    ids.add(named.group(1))
                elif t != "skip":
                    defined.add((t, named.group(1)))

for name in ids:
    defined.add(("id", name))

with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/res-ids.py. -->\n<resources>\n')
    for name in sorted(ids):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")

unknown = []
with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/res-ids.py: the ids that R.java gives. -->\n<resources>\n')
    for t, name in sorted(defined):
        value = given.get((t, name.replace(".", "_")))
        if value is None:
            unknown.append("%s/%s" % (t, name))
            continue
        f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, name, value & 0xffffffff))
    f.write("</resources>\n")
if unknown:
    print("not in R.java (no fixed id): " + " ".join(unknown), file=sys.stderr)

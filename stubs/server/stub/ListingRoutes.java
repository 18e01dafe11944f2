package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stub.StubServer.Request;

/**
 * The server stand-in's listings ("products"): browsing by category, collecting (hide), publishing and withdrawing
 * them; also the old home's version checks and the wallet sign of the Me tab. All replies plain.
 */
final class ListingRoutes {

	/** Listings a page of products_list and hide_list holds. */
	private static final int PAGE = 6;
	/** The category names by type, as TypeActivity numbers them. */
	private static final String[] TYPES = { "", "家用电器", "居家用品", "手机数码", "其他" };

	private ListingRoutes() {
	}

	static void register() {
		String p = "/tenant.php/home/products/";
		StubServer.route(p + "like_rand", ListingRoutes::likeRand);
		StubServer.route(p + "products_list", ListingRoutes::productsList);
		StubServer.route(p + "detail", ListingRoutes::detail);
		StubServer.route(p + "product_hide", r -> hide(r, true));
		StubServer.route(p + "deleteHide", r -> hide(r, false));
		StubServer.route(p + "hide_list", ListingRoutes::hideList);
		StubServer.route(p + "release_list", ListingRoutes::releaseList);
		StubServer.route(p + "delete_release", ListingRoutes::deleteRelease);
		StubServer.route(p + "release_add", ListingRoutes::releaseAdd);
		StubServer.route("/index.php/ver/update_version", ListingRoutes::version);
		StubServer.route("/api/ver/index", ListingRoutes::version);
		StubServer.route("/tenant.php/home/sign/landlord_get_signs", ListingRoutes::landlordSigns);
	}

	/** The released listings that pass the test, newest first. */
	private static List<JSONObject> listings(java.util.function.Predicate<JSONObject> test) {
		JSONArray rows = StubServer.table("products");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject row = rows.optJSONObject(i);
			if ("1".equals(row.optString("released")) && test.test(row)) {
				found.add(row);
			}
		}
		return found;
	}

	/** A listing as the lists read it; its first photo, if any, under images_list. */
	private static JSONObject item(JSONObject row) throws Exception {
		JSONObject item = new JSONObject();
		for (String key : new String[] { "id", "user_id", "name", "price", "descs", "addtime", "username" }) {
			item.put(key, row.optString(key));
		}
		item.put("classification", TYPES[row.optInt("type")]);
		JSONArray photos = row.optJSONArray("photos");
		if (photos != null && photos.length() > 0) {
			String url = "https://site.example/uploads/" + photos.getString(0);
			item.put("images_list", new JSONObject().put("thumb_url", url).put("url", url));
		}
		return item;
	}

	/** One page (from 1) of the listings: {count_page, list}, without list past the last page. */
	private static JSONObject page(List<JSONObject> rows, int page) throws Exception {
		JSONObject resulf = new JSONObject().put("count_page", (rows.size() + PAGE - 1) / PAGE);
		JSONArray list = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * PAGE; i < rows.size() && list.length() < PAGE; i++) {
			list.put(item(rows.get(i)));
		}
		return list.length() > 0 ? resulf.put("list", list) : resulf;
	}

	private static boolean hiddenBy(JSONObject row, String userId) {
		JSONArray by = row.optJSONArray("hidden_by");
		for (int i = 0; by != null && i < by.length(); i++) {
			if (userId.equals(by.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject released(String id) {
		JSONObject row = StubServer.find("products", "id", id);
		return row != null && "1".equals(row.optString("released")) ? row : null;
	}

	/** Up to limit listings in a random order; none is a success without an array. */
	private static Object likeRand(Request r) throws Exception {
		List<JSONObject> rows = listings(row -> true);
		Collections.shuffle(rows);
		JSONArray list = new JSONArray();
		for (int i = 0; i < rows.size() && i < Integer.parseInt(r.param("limit").isEmpty() ? "5" : r.param("limit")); i++) {
			list.put(item(rows.get(i)));
		}
		return StubServer.ok(list.length() > 0 ? list : "暂无数据");
	}

	/** Page min_id of one category (type), or of all of them without a type. */
	private static Object productsList(Request r) throws Exception {
		String type = r.param("type");
		return StubServer.ok(page(listings(row -> type.isEmpty() || type.equals(row.optString("type"))),
				Integer.parseInt(r.param("min_id"))));
	}

	/** Whether the user collected the listing, and the owner's phone to call. */
	private static Object detail(Request r) throws Exception {
		JSONObject row = released(r.param("id"));
		if (row == null) {
			return StubServer.fail("商品不存在");
		}
		return StubServer.ok(new JSONObject().put("hide", hiddenBy(row, r.param("user_id")) ? 1 : 0)
				.put("username", row.optString("username")));
	}

	/** Collects the listing for the user, or undoes that. */
	private static Object hide(Request r, boolean collect) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONObject row = released(r.param("product_id"));
		if (user == null || row == null || hiddenBy(row, user.optString("user_id")) == collect) {
			return StubServer.fail(collect ? "收藏失败" : "取消收藏失败");
		}
		JSONArray by = row.optJSONArray("hidden_by");
		if (by == null) {
			row.put("hidden_by", by = new JSONArray());
		}
		if (collect) {
			by.put(user.optString("user_id"));
		} else {
			for (int i = by.length() - 1; i >= 0; i--) {
				if (user.optString("user_id").equals(by.optString(i))) {
					by.remove(i);
				}
			}
		}
		return StubServer.ok(collect ? "收藏成功" : "取消收藏成功");
	}

	private static Object hideList(Request r) throws Exception {
		String userId = r.param("user_id");
		return StubServer.ok(page(listings(row -> hiddenBy(row, userId)), Integer.parseInt(r.param("page"))));
	}

	/** All of the user's released listings, one page. */
	private static Object releaseList(Request r) throws Exception {
		String userId = r.param("user_id");
		List<JSONObject> rows = listings(row -> userId.equals(row.optString("user_id")));
		JSONObject resulf = new JSONObject();
		JSONArray list = new JSONArray();
		for (JSONObject row : rows) {
			list.put(item(row));
		}
		return StubServer.ok(list.length() > 0 ? resulf.put("list", list) : resulf);
	}

	/** Only the owner withdraws a listing; it then leaves every list. */
	private static Object deleteRelease(Request r) throws Exception {
		JSONObject row = released(r.param("product_id"));
		if (row == null || !row.optString("user_id").equals(r.param("user_id"))) {
			return StubServer.fail("取消发布失败");
		}
		row.put("released", "0");
		return StubServer.ok("产品发布已取消");
	}

	/** A new listing of the user (by token): category, name, price, description and the photos sent, kept as files. */
	private static Object releaseAdd(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		int type = r.param("type").matches("[1-4]") ? Integer.parseInt(r.param("type")) : 0;
		if (user == null) {
			return StubServer.fail("请重新登录");
		}
		if (type == 0 || r.param("name").isEmpty() || r.param("price").isEmpty()) {
			return StubServer.fail("请填写完整的发布信息");
		}
		JSONArray rows = StubServer.table("products");
		int id = 0;
		for (int i = 0; i < rows.length(); i++) {
			id = Math.max(id, rows.getJSONObject(i).optInt("id"));
		}
		id++;
		JSONArray photos = new JSONArray();
		for (int i = 0; r.fileParts.containsKey("images[" + i + "]"); i++) {
			String name = "product_" + id + "_" + i + ".jpg";
			StubServer.files.put(name, r.fileParts.get("images[" + i + "]"));
			photos.put(name);
		}
		rows.put(new JSONObject().put("id", String.valueOf(id)).put("user_id", user.optString("user_id"))
				.put("username", user.optString("phone")).put("type", type).put("name", r.param("name"))
				.put("price", r.param("price")).put("descs", r.param("descs")).put("photos", photos)
				.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("released", "1").put("hidden_by", new JSONArray()));
		return StubServer.ok("发布成功");
	}

	/** The app's current version: version_number for the Me tab, version (the firmware's) for the old home. */
	private static Object version(Request r) throws Exception {
		return new JSONObject().put("res", StubServer.state.getJSONObject("app_version"));
	}

	/** The bank wallet's sign for the user's landlord: the platform's code and the user's parameters encrypted. */
	private static Object landlordSigns(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONArray suites = user == null ? new JSONArray() : CommonRoutes.suites(user);
		if (suites.length() == 0) {
			return StubServer.fail("暂无签约房东");
		}
		JSONObject wallet = StubServer.state.getJSONObject("wallet");
		String sign = new JSONObject().put("landlord_user_id", suites.getJSONObject(0).getJSONObject("build")
				.optString("landlord_user_id")).put("user_id", user.optString("user_id")).put("mobile", user.optString("phone"))
				.toString();
		return new JSONObject().put("status", "success").put("result", new JSONObject().put("landlord", new JSONObject()
				.put("thirdCor", wallet.optString("thirdCor")).put("encryptParameter", URLEncoder.encode(StubServer.aes(sign), "UTF-8"))
				.put("userType", wallet.optString("userType"))));
	}
}

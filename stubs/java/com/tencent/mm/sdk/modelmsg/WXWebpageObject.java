/* Stand-in for the WeChat SDK's WXWebpageObject: a shared web page, named by its URL. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}

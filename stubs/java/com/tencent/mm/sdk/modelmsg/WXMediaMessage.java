/* Stand-in for the WeChat SDK's WXMediaMessage: the shared item (a web page) with its title, text and thumbnail. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public String title;
	public String description;

	/** Nothing is sent to WeChat here, so the page and the thumbnail are not kept. */
	public WXMediaMessage(WXWebpageObject mediaObject) {
	}

	public void setThumbImage(Bitmap thumb) {
	}
}

/* Stand-in for the WeChat SDK's WXMediaMessage: the shared item (a web page) with its title, text and thumbnail. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public String title;
	public String description;
	private final WXWebpageObject mediaObject;
	private Bitmap thumb;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}

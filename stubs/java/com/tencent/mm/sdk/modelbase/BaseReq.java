/* Stand-in for the WeChat SDK's BaseReq: the common base of the requests the app hands to IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The caller's id for this request. */
	public String transaction;
}

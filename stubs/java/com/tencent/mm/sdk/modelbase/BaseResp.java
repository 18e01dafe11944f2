/* Stand-in for the WeChat SDK's BaseResp: the response WeChat hands back, with its error code and kind. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/** 1 sign-in (SendAuth), 2 share (SendMessageToWX), 5 payment. */
	public abstract int getType();
}

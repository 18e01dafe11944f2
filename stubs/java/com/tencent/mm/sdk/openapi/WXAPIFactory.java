/*
 * Stand-in for the WeChat SDK's WXAPIFactory: WeChat is not installed here, so the IWXAPI it makes sends
 * nothing (sendReq answers false). handleIntent hands a response carried in the intent's extras
 * "_wxapi_baseresp_errcode" (int) and "_wxapi_baseresp_type" (int) to the handler's onResp; a sign-in
 * answer (type 1) is a SendAuth.Resp with "_wxapi_sendauth_code" and "_wxapi_sendauth_state".
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	private static class Api implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			final Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
				return false;
			}
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return extras.getInt("_wxapi_baseresp_type");
				}
			};
			if (resp.getType() == 1) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = extras.getString("_wxapi_sendauth_code");
				auth.state = extras.getString("_wxapi_sendauth_state");
				resp = auth;
			}
			resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
			handler.onResp(resp);
			return true;
		}
	}
}

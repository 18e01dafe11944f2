/*
 * These tests build WXEntryActivity with intents carrying the extras that the stub IWXAPI's
 * handleIntent reads, then check the toast, finishing, stored preferences, the server's users row
 * and the activity started after sign-in.
 */
package jin.example.migj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/** The intent WeChat would hand back: an answer of one type with its error code, and a sign-in's code and state. */
	private static WXEntryActivity answer(int type, int errCode, String code, String state) {
		// These extra keys must match those the WXAPIFactory stub reads; the code and state are
		// only used for type 1.
		Intent intent = new Intent().putExtra("_wxapi_baseresp_type", type).putExtra("_wxapi_baseresp_errcode", errCode)
				.putExtra("_wxapi_sendauth_code", code).putExtra("_wxapi_sendauth_state", state);
		// setup runs the lifecycle, so the answer is handled before the activity is returned.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void shareAnswersAreShown() {
		// Type 2 is a share; error codes 0 and -2 give two results, each joined with isFinishing
		// so one assert covers both.
		String shown = answer(2, 0, null, null).isFinishing() + ShadowToast.getTextOfLatestToast();
		shown += answer(2, -2, null, null).isFinishing() + ShadowToast.getTextOfLatestToast();
		assertEquals("true分享成功true分享取消", shown);
	}

	@Test
	public void signInBindsFromTheProfileThenLogsIn() throws Exception {
		StubServer.start();
		JSONObject user = new JSONObject().put("user_id", "8701").put("token", "t8701").put("binding", "1");
		StubServer.table("users").put(user);
		// With a stored id, state weixin_binding binds WeChat to that user; the assert expects the
		// code as the row's wechat_openid.
		SharedPreferencesMgr.setString("id", "8701");
		WXEntryActivity binding = answer(1, 0, "wxcode8701", "weixin_binding");
		Idle.until(binding::isFinishing);
		assertEquals("绑定成功 1 wxcode8701", ShadowToast.getTextOfLatestToast() + " "
				+ SharedPreferencesMgr.getString("weixin_building", "") + " " + user.getString("wechat_openid"));

		// With the id cleared, state wechat_sdk_demo signs in instead, and the assert expects the
		// id 8701 and IsLogin 111 to be stored.
		SharedPreferencesMgr.setString("id", "");
		WXEntryActivity login = answer(1, 0, "wxcode8701", "wechat_sdk_demo");
		Idle.until(login::isFinishing);
		assertEquals(".activity.news.MainActivity 8701 111", shadowOf(login).getNextStartedActivity().getComponent().getShortClassName()
				+ " " + SharedPreferencesMgr.getString("id", "") + " " + SharedPreferencesMgr.getInt("IsLogin", 0));
	}
}

/*
 * Tests the password reset screen. It covers field checks that run before any request, sending an
 * SMS code, refusing a wrong code, and saving the new password on the stub server. A fresh
 * activity is built before each test. The issued code is read back from the server state under
 * "codes", keyed by phone, so the test can type the real code.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
	private ForgetActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
	}

	/**
	 * All four inputs are set on every call, so values from an earlier step never carry into the
	 * next click.
	 */
	private void fill(String phone, String code, String pass, String pass2) {
		((EditText) activity.findViewById(R.id.forget_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.forget_code)).setText(code);
		((EditText) activity.findViewById(R.id.newpass_pass)).setText(pass);
		((EditText) activity.findViewById(R.id.newpass_pass2)).setText(pass2);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetsThePasswordWithTheCodeSent() throws Exception {
		String phone = "13900000001";
		StubServer.table("users").put(new org.json.JSONObject().put("user_id", "2001").put("phone", phone).put("password", "old123"));
		fill(phone, "", "", "");
		activity.findViewById(R.id.forget_get).performClick();
		Idle.until(() -> "验证码发送成功，请注意查收".equals(toast()));
		// After a successful send, the get-code button shows a countdown of digits instead of its
		// label.
		assertTrue(((TextView) activity.findViewById(R.id.forget_get)).getText().toString().matches("\\d+"));
		String code = StubServer.state.getJSONObject("codes").getString(phone);

		// The wrong code is 000000 unless the issued code happens to be 000000, in which case it
		// is 111111, so it always differs from the issued code.
		fill(phone, "000000".equals(code) ? "111111" : "000000", "new456", "new456");
		activity.findViewById(R.id.forget).performClick();
		Idle.until(() -> "验证码错误".equals(toast()));

		fill(phone, code, "new456", "new456");
		activity.findViewById(R.id.forget).performClick();
		Idle.until(() -> activity.isFinishing());
		assertEquals("new456", StubServer.find("users", "phone", phone).getString("password"));
	}

	@Test
	public void checksTheFieldsBeforeSending() {
		// Invalid input is caught locally and its toast shows at once, so these checks need no
		// Idle wait.
		fill("", "", "", "");
		activity.findViewById(R.id.forget_get).performClick();
		assertEquals("手机号不能为空", toast());
		fill("12345", "", "", "");
		activity.findViewById(R.id.forget_get).performClick();
		assertEquals("手机号格式不正确", toast());
		fill("13900000002", "123456", "abc123", "abc124");
		activity.findViewById(R.id.forget).performClick();
		assertEquals("两次密码输入不一致", toast());
		// An earlier test may already have called the reset route, so the check only requires that
		// no request for this phone number reached it.
		assertTrue(StubServer.lastRequest.get("/tenant.php/home/index/reset_password") == null
				|| !"13900000002".equals(StubServer.lastRequest.get("/tenant.php/home/index/reset_password").param("username")));
	}

	@Test
	public void anErrorPageIsReportedAndTheNewPasswordIsSentWhole() throws Exception {
		String phone = "13900000003";
		StubServer.table("users").put(new org.json.JSONObject().put("user_id", "2003").put("phone", phone).put("password", "old123"));
		// Each route in turn returns an HTML error page. The finally block restores it before the
		// next path or the success steps below.
		for (String path : new String[] { "/tenant.php/home/index/forget_send_sms", "/tenant.php/home/index/reset_password" }) {
			StubServer.Route old = StubServer.route(path, r -> "<html>502 Bad Gateway</html>");
			try {
				ShadowToast.reset();
				// The password contains & and +, which must survive encoding. The final assertion
				// compares the stored password in full.
				fill(phone, "123456", "ab&c+d1", "ab&c+d1");
				activity.findViewById(path.endsWith("sms") ? R.id.forget_get : R.id.forget).performClick();
				Idle.until(() -> "网络连接异常,请稍候再试".equals(toast()));
				// The loading dialog must be closed once the error is reported.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			} finally {
				StubServer.route(path, old);
			}
		}
		// With both routes restored, the same inputs must now send a code and reset the password.
		activity.findViewById(R.id.forget_get).performClick();
		Idle.until(() -> "验证码发送成功，请注意查收".equals(toast()));
		fill(phone, StubServer.state.getJSONObject("codes").getString(phone), "ab&c+d1", "ab&c+d1");
		activity.findViewById(R.id.forget).performClick();
		Idle.until(() -> activity.isFinishing());
		assertEquals("ab&c+d1", StubServer.find("users", "phone", phone).getString("password"));
	}
}

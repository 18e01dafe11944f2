/*
 * Tests the login screen against the stub server. It covers wrong and right passwords, local field
 * checks, the stored-login shortcut, the links to other screens, and an HTML error reply. open
 * builds a new activity into the shared field that login and next read, so each test calls open
 * first. A successful login must store the user id, the server's token and an IsLogin value of 111
 * in shared preferences.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	private void open() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void login(String phone, String pass) {
		((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.login_re)).setText(pass);
		activity.findViewById(R.id.login).performClick();
	}

	private Intent next() {
		// peek leaves the intent queued, so next() can be called repeatedly without consuming it.
		return shadowOf(activity).peekNextStartedActivity();
	}

	@Test
	public void logsInAndOpensTheMainScreen() throws Exception {
		String phone = "13900000011";
		StubServer.table("users").put(new JSONObject().put("user_id", "2011").put("phone", phone).put("password", "pass123"));
		open();
		login(phone, "wrong12");
		Idle.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password must not start any screen.
		assertNull(next());

		login(phone, "pass123");
		Idle.until(() -> next() != null);
		assertEquals(jin.example.migj.activity.news.MainActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("2011", SharedPreferencesMgr.getString("id", ""));
		assertEquals(StubServer.find("users", "phone", phone).getString("token"), SharedPreferencesMgr.getString("token", ""));
		// 111 is the IsLogin value the stored-login test sets to skip the form.
		assertEquals(111, SharedPreferencesMgr.getInt("IsLogin", 0));
	}

	@Test
	public void checksTheFieldsBeforeSending() {
		open();
		login("", "pass123");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// This phone number has ten digits, one short of eleven. "12345" below has five
		// characters, one short of the six required.
		login("1390000001", "pass123");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		login("13900000012", "12345");
		assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
		// Earlier tests may have called this route, so the check only requires that no request for
		// this phone number was sent.
		assertTrue(StubServer.lastRequest.get("/api/AppEncryption/login_check") == null
				|| !"13900000012".equals(StubServer.lastRequest.get("/api/AppEncryption/login_check").param("username")));
	}

	@Test
	public void aStoredLoginGoesStraightToTheMainScreen() {
		// Because the flag is set before creation, setup alone must start MainActivity and finish
		// the login screen.
		SharedPreferencesMgr.setInt("IsLogin", 111);
		open();
		assertEquals(jin.example.migj.activity.news.MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOpenRegisterAndForget() {
		open();
		activity.findViewById(R.id.to_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.forget_pass).performClick();
		assertEquals(ForgetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// WeChat is not installed: the request goes nowhere and the screen closes as the code has it
		activity.findViewById(R.id.login_weixin).performClick();
		// Neither link started anything queued here, because getNextStartedActivity already
		// consumed both intents.
		assertNull(next());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anErrorPageIsReportedAndThePasswordIsSentWhole() throws Exception {
		String phone = "13900000013";
		StubServer.table("users").put(new JSONObject().put("user_id", "2013").put("phone", phone).put("password", "pa&ss+1"));
		open();
		// The login route returns an HTML page, which must produce the data-error toast and close
		// the loading dialog. The finally block restores the route.
		StubServer.Route old = StubServer.route("/api/AppEncryption/login_check", r -> "<html>502 Bad Gateway</html>");
		try {
			login(phone, "pa&ss+1");
			Idle.until(() -> "数据有误!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.route("/api/AppEncryption/login_check", old);
		}
		// The password contains & and +, so reaching the main screen shows it arrived whole.
		login(phone, "pa&ss+1");
		Idle.until(() -> next() != null);
		assertEquals("2013", SharedPreferencesMgr.getString("id", ""));
	}
}

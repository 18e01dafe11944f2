/*
 * Checks registration against the stub server. setUp builds a fresh RegisterActivity for each
 * test, and fill writes all four input fields at once. The tests cover the code-then-register flow
 * ending in a login to the main screen, refusal of an already registered phone, and local field
 * validation that sends nothing. They also cover error pages on both endpoints, followed by a
 * registration whose password has form-special characters, which must be stored unchanged.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * Sets phone, code, password and confirmation. Empty strings clear a field.
	 */
	private void fill(String phone, String code, String pass, String pass2) {
		((EditText) activity.findViewById(R.id.register_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.register_code)).setText(code);
		((EditText) activity.findViewById(R.id.register_pass)).setText(pass);
		((EditText) activity.findViewById(R.id.register_pass2)).setText(pass2);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registersWithTheCodeThenLogsIn() throws Exception {
		String phone = "13900000021";
		fill(phone, "", "", "");
		activity.findViewById(R.id.register_get).performClick();
		Idle.until(() -> "验证码发送成功，请注意查收".equals(toast()));
		// The stub server records each code it sends in state.codes, keyed by phone number.
		String code = StubServer.state.getJSONObject("codes").getString(phone);

		// Picks a code sure to be wrong: "000000", unless the real code is "000000", in which case
		// "111111".
		fill(phone, "000000".equals(code) ? "111111" : "000000", "new123", "new123");
		activity.findViewById(R.id.register).performClick();
		Idle.until(() -> "验证码错误".equals(toast()));

		fill(phone, code, "new123", "new123");
		activity.findViewById(R.id.register).performClick();
		Idle.until(() -> "注册成功".equals(toast()));
		// Success opens LoginActivity and saves the new user's id in preferences.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(StubServer.find("users", "phone", phone).getString("user_id"), SharedPreferencesMgr.getString("id", ""));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen is prefilled with the phone just registered.
		assertEquals(phone, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
		((EditText) login.findViewById(R.id.login_re)).setText("new123");
		login.findViewById(R.id.login).performClick();
		// Login runs asynchronously, so the test waits until it has started some activity before
		// checking which one.
		Idle.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesATakenPhone() {
		// This phone already exists in the stub users table.
		fill("13800138000", "", "", "");
		activity.findViewById(R.id.register_get).performClick();
		Idle.until(() -> "该手机号已注册".equals(toast()));
		// After refusal the get-code button keeps its label, meaning no countdown has started.
		assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.register_get)).getText().toString());
		// Reset so the second wait cannot pass on the first refusal's toast.
		ShadowToast.reset();
		fill("13800138000", "123456", "abc123", "abc123");
		activity.findViewById(R.id.register).performClick();
		Idle.until(() -> "该手机号已注册".equals(toast()));
	}

	@Test
	public void checksTheFieldsBeforeSending() {
		// Each row is phone, code, password, confirmation, expected toast. Getting a code checks
		// only the phone.
		String[][] cases = { { "", "", "", "", "手机号不能为空" }, { "139", "", "", "", "手机号格式不正确" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3]);
			activity.findViewById(R.id.register_get).performClick();
			// Asserted without waiting: validation toasts appear synchronously, before any
			// request.
			assertEquals(c[4], toast());
		}
		// These cases show the check order: phone, empty password, length under 6 ("abc12" has 5
		// characters), empty confirmation, mismatch, and the code last.
		cases = new String[][] { { "", "1", "abc123", "abc123", "手机号不能为空" }, { "13900000022", "1", "", "", "密码不能为空" },
				{ "13900000022", "1", "abc12", "abc12", "密码的长度不能小于6位" }, { "13900000022", "1", "abc123", "", "密码确认不能为空" },
				{ "13900000022", "1", "abc123", "abc124", "两次密码输入不一致" }, { "13900000022", "", "abc123", "abc123", "验证码不能为空" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3]);
			activity.findViewById(R.id.register).performClick();
			assertEquals(c[4], toast());
		}
		// None of the invalid attempts created a user on the server.
		assertTrue(StubServer.find("users", "phone", "13900000022") == null);
		activity.findViewById(R.id.register_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anErrorPageIsReportedAndThePasswordIsSentWhole() throws Exception {
		String phone = "13900000023";
		for (String path : new String[] { "/tenant.php/home/index/register_sms", "/tenant.php/home/index/register_check" }) {
			StubServer.Route old = StubServer.route(path, r -> "<html>502 Bad Gateway</html>");
			try {
				ShadowToast.reset();
				// The password contains '&' and '+', both special in form encoding.
				fill(phone, "123456", "ne&w+12", "ne&w+12");
				activity.findViewById(path.endsWith("sms") ? R.id.register_get : R.id.register).performClick();
				Idle.until(() -> "网络连接异常,请稍候再试".equals(toast()));
			} finally {
				StubServer.route(path, old);
			}
		}
		// Routes are restored here, so the same phone now registers normally.
		activity.findViewById(R.id.register_get).performClick();
		Idle.until(() -> "验证码发送成功，请注意查收".equals(toast()));
		fill(phone, StubServer.state.getJSONObject("codes").getString(phone), "ne&w+12", "ne&w+12");
		activity.findViewById(R.id.register).performClick();
		Idle.until(() -> "注册成功".equals(toast()));
		// The server stored the password exactly as typed.
		assertEquals("ne&w+12", StubServer.find("users", "phone", phone).getString("password"));
	}
}

/*
 * Drives the screen that sets a new password once a phone's code is known. Each test seeds the
 * stub server with a user and a stored code, then starts the activity with that phone and code as
 * extras. It types the same password into both fields and taps the button. It waits for the
 * activity to finish and reads the user's password from the stub's record. The second test first
 * swaps the reset path's route for an error page, then puts the old route back before trying
 * again.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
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
public class ForgetNextActivityTest {

	@Test
	public void setsTheNewPassword() throws Exception {
		StubServer.start();
		JSONObject user = new JSONObject().put("user_id", "8501").put("phone", "13900008501").put("password", "old123");
		StubServer.table("users").put(user);
		// The code stored here matches the "code" extra below, so the reset request carries a code
		// the stub has on record for this phone.
		StubServer.state.getJSONObject("codes").put("13900008501", "246810");
		Intent intent = new Intent().putExtra("userName", "13900008501").putExtra("code", "246810");
		ForgetNextActivity activity = Robolectric.buildActivity(ForgetNextActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.newpass_pass)).setText("new789");
		((EditText) activity.findViewById(R.id.newpass_pass2)).setText("new789");
		activity.findViewById(R.id.forgetBtn).performClick();
		// Finishing the activity is the success signal, so the test polls for it rather than for a
		// toast.
		Idle.until(activity::isFinishing);
		// A single string checks two results at once: the stub's stored password and the phone the
		// screen saved as "username".
		assertEquals("new789 13900008501", user.getString("password") + " " + SharedPreferencesMgr.getString("username", ""));
	}

	/** An error page closes the dialog and says so; then a password with the form's own characters is kept whole. */
	@Test
	public void anErrorPageThenAPasswordWithFormCharacters() throws Exception {
		StubServer.start();
		JSONObject user = new JSONObject().put("user_id", "8502").put("phone", "13900008502").put("password", "old123");
		StubServer.table("users").put(user);
		StubServer.state.getJSONObject("codes").put("13900008502", "135790");
		Intent intent = new Intent().putExtra("userName", "13900008502").putExtra("code", "135790");
		ForgetNextActivity activity = Robolectric.buildActivity(ForgetNextActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.newpass_pass)).setText("a&b=c+d%1");
		((EditText) activity.findViewById(R.id.newpass_pass2)).setText("a&b=c+d%1");
		String path = "/tenant.php/home/index/reset_password";
		// route returns the handler it replaces. Keeping it in old lets the finally block restore
		// it even when an assertion fails, so later requests see normal replies again.
		StubServer.Route old = StubServer.route(path, r -> "<html>502 Bad Gateway</html>");
		try {
			activity.findViewById(R.id.forgetBtn).performClick();
			// An HTML page is not a reply the screen can read, so it shows its network-error
			// toast. The test waits for exactly that text.
			Idle.until(() -> "网络连接异常,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog must already be closed once the failure is reported.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.route(path, old);
		}
		// Both fields still hold the typed password, so this second tap resends it through the
		// restored route.
		activity.findViewById(R.id.forgetBtn).performClick();
		Idle.until(activity::isFinishing);
		// The characters & = + and % have meaning in a form body. The stored value matching
		// exactly shows they reached the server unescaped-in-error, byte for byte.
		assertEquals("a&b=c+d%1", user.getString("password"));
	}
}

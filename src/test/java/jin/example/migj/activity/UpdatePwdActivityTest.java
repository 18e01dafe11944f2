/*
 * Tests the change-password screen against the stub server's users table, with the session id and
 * token placed in preferences beforehand. The first test shows that a wrong old password leaves
 * the stored one unchanged and a matching one replaces it. The second temporarily answers the
 * password request with an error page, restores the route, then submits again. It checks that
 * passwords containing '&' and '+' arrive intact.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

	@Test
	public void changesThePasswordWhenTheOldOneMatches() throws Exception {
		StubServer.start();
		// The test keeps this JSONObject and later reads "password" from it, expecting the stub's
		// change to appear there.
		JSONObject user = new JSONObject().put("user_id", "8301").put("token", "t8301").put("password", "old123");
		StubServer.table("users").put(user);
		SharedPreferencesMgr.setString("id", "8301");
		SharedPreferencesMgr.setString("token", "t8301");
		UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.pass1)).setText("new456");
		((EditText) activity.findViewById(R.id.pass2)).setText("new456");

		((EditText) activity.findViewById(R.id.oldpass)).setText("wrong1");
		// A wrong old password gives this toast and the screen stays open for the retry below.
		activity.findViewById(R.id.sure).performClick();
		Idle.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) activity.findViewById(R.id.oldpass)).setText("old123");
		activity.findViewById(R.id.sure).performClick();
		Idle.until(activity::isFinishing);
		assertEquals("密码修改成功 new456", ShadowToast.getTextOfLatestToast() + " " + user.getString("password"));
	}

	@Test
	public void anErrorPageChangesNothingAndThePasswordsAreSentWhole() throws Exception {
		StubServer.start();
		// In URL-encoded form data '&' splits fields and '+' reads as a space, so these values are
		// lost unless each is escaped.
		JSONObject user = new JSONObject().put("user_id", "8302").put("token", "t8302").put("password", "ol&d+12");
		StubServer.table("users").put(user);
		SharedPreferencesMgr.setString("id", "8302");
		SharedPreferencesMgr.setString("token", "t8302");
		UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.pass1)).setText("ne&w+45");
		((EditText) activity.findViewById(R.id.pass2)).setText("ne&w+45");
		((EditText) activity.findViewById(R.id.oldpass)).setText("ol&d+12");

		String path = "/tenant.php/home/index/edit_password";
		AtomicBoolean asked = new AtomicBoolean();
		// The route answers with an error page and records that the request arrived; the old
		// handler is returned so finally can restore it.
		StubServer.Route old = StubServer.route(path, r -> {
			asked.set(true);
			return "<html>502 Bad Gateway</html>";
		});
		try {
			activity.findViewById(R.id.sure).performClick();
			Idle.until(asked::get);
		} finally {
			StubServer.route(path, old);
		}
		// With the default route restored, the second submit succeeds; the stored password then
		// equals the exact new string, showing the failed try changed nothing and the characters
		// survived.
		activity.findViewById(R.id.sure).performClick();
		Idle.until(activity::isFinishing);
		assertEquals("ne&w+45", user.getString("password"));
	}
}

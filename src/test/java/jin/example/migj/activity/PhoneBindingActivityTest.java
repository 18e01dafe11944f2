/*
 * Checks phone binding. The first test requests a code, reads the code the stub server recorded
 * for that number, and submits it. The activity must then finish with a success toast, set the
 * username_building preference and store the phone on the seeded user record. The second test
 * answers each of the two endpoints in turn with an HTML error page and expects the network toast
 * with the dialog closed.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
public class PhoneBindingActivityTest {

	@Test
	public void bindsThePhoneWithTheCodeSent() throws Exception {
		StubServer.start();
		// Kept in a variable so the phone the server stores can be read back after binding.
		JSONObject user = new JSONObject().put("user_id", "8401").put("token", "t8401");
		StubServer.table("users").put(user);
		SharedPreferencesMgr.setString("id", "8401");
		PhoneBindingActivity activity = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone_binding)).setText("13900008401");
		activity.findViewById(R.id.phone_binding_get).performClick();
		Idle.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) activity.findViewById(R.id.phone_binding_code)).setText(StubServer.state.getJSONObject("codes").getString("13900008401"));
		activity.findViewById(R.id.binding).performClick();
		Idle.until(activity::isFinishing);
		// Binding succeeds only if the toast, the username_building preference now reading "1",
		// and the server record's phone all agree.
		assertEquals("手机绑定成功 1 13900008401", ShadowToast.getTextOfLatestToast() + " "
				+ SharedPreferencesMgr.getString("username_building", "") + " " + user.getString("phone"));
	}

	@Test
	public void anErrorPageIsReported() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "8402");
		PhoneBindingActivity activity = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone_binding)).setText("13900008402");
		((EditText) activity.findViewById(R.id.phone_binding_code)).setText("123456");
		// The code endpoint and the binding endpoint are failed one at a time, each with its own
		// restore.
		for (String path : new String[] { "/tenant.php/home/index/register_sms", "/tenant.php/home/Tenant/mobile_binding" }) {
			StubServer.Route old = StubServer.route(path, r -> "<html>502 Bad Gateway</html>");
			try {
				// Clears earlier toasts so the wait cannot be satisfied by the previous
				// iteration's message.
				ShadowToast.reset();
				// The path ending in sms belongs to the get-code button, the other to the bind
				// button.
				activity.findViewById(path.endsWith("sms") ? R.id.phone_binding_get : R.id.binding).performClick();
				Idle.until(() -> "网络连接异常,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			} finally {
				StubServer.route(path, old);
			}
		}
	}
}

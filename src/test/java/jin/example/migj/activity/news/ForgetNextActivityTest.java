package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		StubServer.state.getJSONObject("codes").put("13900008501", "246810");
		Intent intent = new Intent().putExtra("userName", "13900008501").putExtra("code", "246810");
		ForgetNextActivity activity = Robolectric.buildActivity(ForgetNextActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.newpass_pass)).setText("new789");
		((EditText) activity.findViewById(R.id.newpass_pass2)).setText("new789");
		activity.findViewById(R.id.forgetBtn).performClick();
		Idle.until(activity::isFinishing);
		assertEquals("new789 13900008501", user.getString("password") + " " + SharedPreferencesMgr.getString("username", ""));
	}
}

/*
 * Robolectric tests of the feedback screen, logged in as user 8201, whose row is added to
 * StubServer's users. One test walks the form's checks in order (phone, then message, then kind),
 * then sends feedback of the second kind and reads the stored row. The other replaces first the
 * kind list and then the send route with an HTML error page. It expects the network-error toast
 * each time, with the screen left open and its latest dialog closed.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONArray;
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
public class ArgreeActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.table("users").put(new JSONObject().put("user_id", "8201").put("token", "t8201"));
		SharedPreferencesMgr.setString("id", "8201");
		SharedPreferencesMgr.setString("token", "t8201");
	}

	@Test
	public void sendsFeedbackOfTheChosenKind() throws Exception {
		ArgreeActivity activity = Robolectric.buildActivity(ArgreeActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.argree_gridView);
		// The grid is waited on until all three feedback kinds have arrived.
		Idle.until(() -> grid.getAdapter().getCount() == 3);
		StringBuilder toasts = new StringBuilder();
		// Each pass fills in more of the form, so each toast names the first check that still
		// fails.
		for (String[] typed : new String[][] { { "", "" }, { "13900008201", "" }, { "13900008201", "门禁卡失灵" } }) {
			((EditText) activity.findViewById(R.id.argree_phone)).setText(typed[0]);
			((EditText) activity.findViewById(R.id.argree)).setText(typed[1]);
			activity.findViewById(R.id.argree_post).performClick();
			toasts.append(ShadowToast.getTextOfLatestToast()).append('|');
		}
		assertEquals("联系方式不能为空|意见信息不能为空|请选择反馈类型|", toasts.toString());

		// Position 1 is the second kind, which is stored as feedback_style_id 2.
		grid.performItemClick(null, 1, 1);
		activity.findViewById(R.id.argree_post).performClick();
		// A successful send finishes the screen, so waiting for isFinishing waits for the server's
		// reply.
		Idle.until(activity::isFinishing);
		assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		JSONArray kept = StubServer.table("feedback");
		JSONObject last = kept.getJSONObject(kept.length() - 1);
		assertEquals("8201 2 门禁卡失灵 13900008201", last.getString("user_id") + " " + last.getString("feedback_style_id") + " "
				+ last.getString("main") + " " + last.getString("contact_information"));
	}

	@Test
	public void anErrorPageIsReported() throws Exception {
		String types = "/tenant.php/home/notice/feedback_style";
		// An HTML page where JSON is expected must count as a network error.
		StubServer.Route old = StubServer.route(types, r -> "<html>502 Bad Gateway</html>");
		try {
			Robolectric.buildActivity(ArgreeActivity.class).setup();
			Idle.until(() -> "网络连接异常,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.route(types, old);
		}

		ArgreeActivity activity = Robolectric.buildActivity(ArgreeActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.argree_gridView);
		Idle.until(() -> grid.getAdapter().getCount() == 3);
		((EditText) activity.findViewById(R.id.argree_phone)).setText("13900008201");
		((EditText) activity.findViewById(R.id.argree)).setText("门禁卡失灵");
		grid.performItemClick(null, 1, 1);
		old = StubServer.route("/tenant.php/home/notice/feedback", r -> "<html>502 Bad Gateway</html>");
		try {
			// Resetting the toasts keeps the earlier load error from satisfying the wait below.
			ShadowToast.reset();
			activity.findViewById(R.id.argree_post).performClick();
			Idle.until(() -> "网络连接异常,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
			// After the failed send, the latest dialog must be dismissed and the screen must stay
			// open for another try.
			assertFalse(ShadowDialog.getLatestDialog().isShowing() || activity.isFinishing());
		} finally {
			StubServer.route("/tenant.php/home/notice/feedback", old);
		}
	}
}

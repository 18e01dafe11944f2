/*
 * Tests binding a tenant to a suite by its code. The activity loads the suite for the bindingCode
 * extra and asks for confirmation in a dialog. On success the suite records the tenant and the
 * bill screen opens. setUp seeds one user and one suite and stores that user's id in shared
 * preferences. The tests then point the code-data route or the contract route at an HTML error
 * page, to check that each failure is toasted and nothing is bound.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import jin.example.migj.http.DateUtilsl;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindingRoomActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The seed is inserted only while user 7101 is missing, so repeated setUp calls against
		// the same tables add no duplicate rows.
		if (StubServer.find("users", "user_id", "7101") == null) {
			StubServer.table("users").put(new JSONObject().put("user_id", "7101").put("phone", "13900007101").put("password", "x"));
			// The suite starts with an empty tenant_user_id and lease times in epoch seconds. The
			// first-stay test later checks that binding fills the tenant and rewrites
			// lease_start_time.
			StubServer.table("suites").put(new JSONObject("{suites_id: 7101, building_id: 2, suites_number: '0901', suites_type: '一室',"
					+ " suites_square: '40', suites_configure: '空调', suites_rent: '3000', pressure: '3000', term: '6',"
					+ " next_month_deposit: '3000', code: 'T7BD01', is_perfect: '1', tenant_user_id: '',"
					+ " lease_start_time: 1798732800, lease_end_time: 1830182400}"));
		}
		SharedPreferencesMgr.setString("id", "7101");
		SharedPreferencesMgr.setString("token", "");
		// Clearing toasts makes each test's waits react only to toasts raised after this point.
		ShadowToast.reset();
	}

	private BindingRoomActivity open(String code) {
		// setup() drives the activity through create, start and resume, so the lookup for the code
		// starts right away.
		return Robolectric.buildActivity(BindingRoomActivity.class, new Intent().putExtra("bindingCode", code)).setup().get();
	}

	private static String text(BindingRoomActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks bind and checks that the newest dialog asks the first-stay question before its
	 * positive button is pressed. The assertion fails if the click opened some other dialog.
	 */
	private static void confirm(BindingRoomActivity activity) {
		activity.findViewById(R.id.binding).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定是首次入住吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void aFirstStayBindsTheSuiteAndOpensTheBills() throws Exception {
		BindingRoomActivity activity = open("T7BD01");
		Idle.until(() -> text(activity, R.id.binding_roomnum).equals("0901"));
		// The six fields, joined by spaces, must match the seeded suite: type, square, rent,
		// pressure and configure, then next_month_deposit on nextPayText.
		assertEquals("一室 40 3000 3000 空调 3000", text(activity, R.id.binding_type) + " " + text(activity, R.id.binding_mianji) + " "
				+ text(activity, R.id.binding_rent) + " " + text(activity, R.id.binding_ya) + " " + text(activity, R.id.binding_peizhi)
				+ " " + text(activity, R.id.nextPayText));
		assertEquals(DateUtilsl.getDateToString(1798732800), text(activity, R.id.binding_starttime));

		// Choosing first stay must hide binding_layou before the confirmation runs.
		activity.findViewById(R.id.binding_frist).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.binding_layou).getVisibility());
		confirm(activity);
		Idle.until(() -> "绑定套间成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("news.BillActivity"));
		JSONObject suite = StubServer.find("suites", "code", "T7BD01");
		assertEquals("7101", suite.getString("tenant_user_id"));
		// Binding must replace the seeded lease_start_time with the current time in seconds; up to
		// 60 seconds of drift is allowed.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - suite.getLong("lease_start_time")) < 60);
	}

	@Test
	public void incompleteAndUnknownSuitesAreRefused() {
		// JX3P9T is not seeded here, yet it must load as room 0802. Its incomplete details make
		// the confirmation end in a refusal toast.
		BindingRoomActivity activity = open("JX3P9T");
		Idle.until(() -> text(activity, R.id.binding_roomnum).equals("0802"));
		confirm(activity);
		assertEquals("套间信息不完善!", ShadowToast.getTextOfLatestToast());

		BindingRoomActivity unknown = open("ZZ0000");
		// An unknown code makes the activity toast and finish by itself, so the test waits for
		// isFinishing.
		Idle.until(() -> unknown.isFinishing());
		assertEquals("套间码不合格", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anErrorPageIsReportedAndNothingIsBound() {
		// route returns the previous Route. The finally block puts it back, so later steps get the
		// normal reply even if the wait throws.
		StubServer.Route old = StubServer.route("/tenant.php/home/rent/code_data", r -> "<html>502 Bad Gateway</html>");
		BindingRoomActivity failed;
		try {
			failed = open("T7BD01");
			Idle.until(() -> "网络连接超时，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.route("/tenant.php/home/rent/code_data", old);
		}
		// After the failed lookup the screen holds no suite details, so confirming is refused like
		// an incomplete suite.
		confirm(failed);
		assertEquals("套间信息不完善!", ShadowToast.getTextOfLatestToast());

		BindingRoomActivity activity = open("T7BD01");
		Idle.until(() -> text(activity, R.id.binding_roomnum).equals("0901"));
		old = StubServer.route("/index.php/bang/contract", r -> "<html>502 Bad Gateway</html>");
		try {
			// The same timeout toast was already shown earlier in this test, so it is cleared
			// first; otherwise the wait below would pass at once.
			ShadowToast.reset();
			confirm(activity);
			Idle.until(() -> "网络连接超时，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			// A failed contract call must leave the screen open for another try.
			assertFalse(activity.isFinishing());
		} finally {
			StubServer.route("/index.php/bang/contract", old);
		}
	}
}

/*
 * Tests the manager tab of MainActivity against StubServer. Whether its rows open screens or
 * refuse with a toast depends on ManagerFragment.isRoom, a static flag that the test and the
 * fragment both write. opened clicks a row, and classOf turns the started intent into a Class so
 * rows can be compared with screen classes. The first test changes binding partway through by
 * adding a suite row to the server table, then pausing and resuming. The last test routes failures
 * and counts token-carrying suite requests to show that a failure is not retried.
 */
package jin.example.migj.activity.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.activity.ArgreeActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.PropertyActivity;
import jin.example.migj.activity.RepairActivity;
import jin.example.migj.activity.WiFiPwdActivity;
import jin.example.migj.activity.news.BillActivity;
import jin.example.migj.activity.news.GuideActivity;
import jin.example.migj.activity.news.HomeData;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.activity.news.MoreActivity;
import jin.example.migj.activity.news.MySuiteActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ManagerFragmentTest {

	/**
	 * Returns the class of the next started activity. If the row starts nothing,
	 * getNextStartedActivity gives null and the getComponent call throws.
	 */
	private static Class<?> opened(Activity activity, int row) {
		activity.findViewById(row).performClick();
		return classOf(shadowOf(activity).getNextStartedActivity());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// Class.forName needs the class on the test classpath. The checked exception becomes a
			// test failure.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void notBoundUntilASuiteIsBound() throws Exception {
		HomeData.login("4004", null);
		HomeData.wifi(null);
		// isRoom is static and outlives a test, so it is forced to true here. The test then
		// expects the fragment to clear it for a user with no suite.
		ManagerFragment.isRoom = true;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Waiting for the stored username shows that login has come back before the tab is opened.
		Idle.until(() -> "13900004004".equals(SharedPreferencesMgr.getString("username", "")));
		activity.findViewById(R.id.main_manager_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView badge = (TextView) activity.findViewById(R.id.property_notice_status);
		// The badge must become visible, with text equal to the number of rows in the server's
		// notices table.
		Idle.until(() -> !ManagerFragment.isRoom && badge.getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(StubServer.table("notices").length()), badge.getText().toString());
		assertEquals("13900004004", ((TextView) activity.findViewById(R.id.nameText)).getText().toString());

		activity.findViewById(R.id.failureLayout).performClick();
		assertEquals("您还未绑定套间，不能报修故障", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.hydropowerLayout).performClick();
		assertEquals("您还未绑定套间，不能录入水电", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.contactLayout).performClick();
		assertEquals("您还未绑定套间，不能联系管家", ShadowToast.getTextOfLatestToast());

		// Bound meanwhile (as BindingRoomActivity does): back on the main screen the tab counts as bound.
		StubServer.table("suites").put(new JSONObject().put("suites_id", 4041).put("building_id", 2).put("suites_number", "4041")
				.put("tenant_user_id", "4004"));
		// Pause and resume make the screen check again, and the new suite row turns isRoom true.
		controller.pause().resume();
		Idle.until(() -> ManagerFragment.isRoom);
		assertEquals(RepairActivity.class, opened(activity, R.id.failureLayout));
		// The click is repeated inside the check until a dialog shows, so the test does not depend
		// on how soon one click takes effect.
		Idle.until(() -> {
			activity.findViewById(R.id.contactLayout).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog call = ShadowDialog.getLatestDialog();
		// Confirming the dialog starts ACTION_CALL to tel:13933334444, not a dial screen.
		call.findViewById(R.id.positiveButton).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13933334444", dial.getDataString());
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		HomeData.login("4001", "4011");
		HomeData.wifi(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_manager_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// rows and screens are parallel arrays: index i pairs a clicked id with the class it must
		// open. Both avatar and nameText open PersonMageActivity.
		int[] rows = { R.id.roomLayout, R.id.messageImg, R.id.avatar, R.id.nameText, R.id.billLayout, R.id.WiFiLayout,
				R.id.feedbackLayout, R.id.guideLayout, R.id.moreLayout };
		Class<?>[] screens = { MySuiteActivity.class, PropertyActivity.class, PersonMageActivity.class, PersonMageActivity.class,
				BillActivity.class, WiFiPwdActivity.class, ArgreeActivity.class, GuideActivity.class, MoreActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i], opened(activity, rows[i]));
		}
	}

	/** An error status (an expired token) or an error page on the room list: one request each, no loop, no crash. */
	@Test
	public void aFailedRoomCheckIsNotRepeated() throws Exception {
		HomeData.login("4005", "4051");
		HomeData.wifi(null);
		String[] paths = { "/tenant.php/home/Tenant/suite_list", "/tenant.php/home/index/notice_user" };
		// Two failure replies are tried in turn: a StubServer.fail status, and an HTML error page
		// where JSON is expected.
		for (Object reply : new Object[] { StubServer.fail("登录已过期"), "<html>502 Bad Gateway</html>" }) {
			AtomicInteger asked = new AtomicInteger();
			StubServer.Route[] old = new StubServer.Route[paths.length];
			for (int i = 0; i < paths.length; i++) {
				// Both paths get the same reply. route returns the handler it replaced, kept in
				// old so the finally block can put it back.
				old[i] = StubServer.route(paths[i], r -> {
					// the main screen's and this tab's room checks send the token; the unlock tab's doesn't
					if (r.path.equals(paths[0]) && r.params.containsKey("token")) {
						asked.incrementAndGet();
					}
					return reply;
				});
			}
			try {
				MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
				activity.findViewById(R.id.main_manager_btn).performClick();
				// Exactly two counted requests are expected: one from the main screen and one from
				// this tab.
				Idle.until(() -> asked.get() >= 2);
				// Twenty rounds of 25 ms sleep and idle, about half a second, give any retry time
				// to arrive before the count is checked again.
				for (int i = 0; i < 20; i++) {
					shadowOf(android.os.Looper.getMainLooper()).idle();
					Thread.sleep(25);
				}
				assertEquals(2, asked.get());
			} finally {
				// Restoring the routes keeps the next reply, and later tests, on the normal server
				// answers.
				for (int i = 0; i < paths.length; i++) {
					StubServer.route(paths[i], old[i]);
				}
			}
		}
	}
}

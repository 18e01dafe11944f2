/*
 * Tests the tenant's suite screen with two seeded suites in buildings 1 and 2. It shows the first
 * suite, then switches to the second through a scroll picker. It checks that reopening the picker
 * without moving keeps the choice. Checking out clears the suite's tenant on the stub and opens
 * the check-out details screen. A second check-out of the same suite is refused with a toast.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.DateUtilsl;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MySuiteActivityTest {

	private static String text(MySuiteActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSwitchesAndChecksOutASuite() throws Exception {
		StubServer.start();
		StubServer.table("users").put(new JSONObject().put("user_id", "7201").put("phone", "13900007201"));
		for (int i = 1; i <= 2; i++) {
			// Suites 7201 and 7202 get codes T7MS01 and T7MS02. Their lease starts are one and two
			// days (86400 s each) after the base timestamp, so the start times differ.
			StubServer.table("suites").put(new JSONObject().put("suites_id", 7200 + i).put("building_id", i).put("suites_number", "030" + i)
					.put("code", "T7MS0" + i).put("tenant_user_id", "7201").put("lease_start_time", 1772294400 + i * 86400)
					.put("lease_end_time", 1803744000).put("images", new org.json.JSONArray()));
		}
		SharedPreferencesMgr.setString("id", "7201");
		MySuiteActivity activity = Robolectric.buildActivity(MySuiteActivity.class).setup().get();
		// The suites arrive asynchronously, so the test waits for a room name before reading
		// fields.
		Idle.until(() -> !text(activity, R.id.roomNameText).isEmpty());
		assertEquals("望京悦寓 0301 王芳", text(activity, R.id.roomNameText) + " " + text(activity, R.id.numberText) + " "
				+ text(activity, R.id.room_detaiils_name));
		// The expected date goes through the same DateUtilsl formatter the screen uses, so the
		// check does not depend on the formatted form itself.
		assertEquals(DateUtilsl.getDateToString(1772294400 + 86400), text(activity, R.id.startTimeText));

		activity.findViewById(R.id.roomLayout).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View scroll = picker.findViewById(R.id.pickerscrlllview);
		// One picker row is 40 sp, converted to pixels with the display's scaled density.
		float item = 40 * activity.getResources().getDisplayMetrics().scaledDensity;
		// Press at y=300, drag up by one row and release there, which scrolls the picker forward
		// one entry, to the second suite.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 300 - (int) item }, { MotionEvent.ACTION_UP, 300 - (int) item } }) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, step[1], 0));
		}
		picker.findViewById(R.id.picker_yes).performClick();
		assertEquals("酒仙桥悦寓 0302", text(activity, R.id.roomNameText) + " " + text(activity, R.id.numberText));
		// opened again, the picker stands on the room chosen: touched without moving, it keeps it
		activity.findViewById(R.id.roomLayout).performClick();
		picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Press and release at the same point, with no drag in between.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			picker.findViewById(R.id.pickerscrlllview).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 300, 0));
		}
		picker.findViewById(R.id.picker_yes).performClick();
		assertEquals("酒仙桥悦寓 0302", text(activity, R.id.roomNameText) + " " + text(activity, R.id.numberText));

		// Checking out the shown suite, 0302, empties tenant_user_id on the stub's T7MS02 record
		// and opens CheckDetailsActivity.
		activity.findViewById(R.id.checkOutBtn).performClick();
		Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("CheckDetailsActivity"));
		assertEquals("", StubServer.find("suites", "code", "T7MS02").getString("tenant_user_id"));
		// The suite no longer lists this tenant, so a second check-out is refused.
		activity.findViewById(R.id.checkOutBtn).performClick();
		Idle.until(() -> "您未租住该套间，无法退租".equals(ShadowToast.getTextOfLatestToast()));

		CheckDetailsActivity details = Robolectric.buildActivity(CheckDetailsActivity.class).setup().get();
		details.findViewById(R.id.checkOutBtn).performClick();
		// The details screen's own check-out button just closes it.
		assertTrue(details.isFinishing());
	}
}

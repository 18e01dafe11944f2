/*
 * Checks the rent-bill screens on the stub server's data for user 1001. MyRentActivity loads an
 * expandable list grouped by bill kind. The open helper clicks a flat list position, builds
 * whichever details activity that position starts, and waits until its status field is filled. The
 * second test reroutes the details and list endpoints to an HTML error page and expects each
 * screen's network toast with its dialog closed. It always restores the original routes.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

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
public class MyRentActivityTest {

	/**
	 * Joins the texts of the given TextViews with single spaces and trims the trailing one. For
	 * example, ids for "a" and "b" yield "a b".
	 */
	private static String text(View view, int... ids) {
		String text = "";
		for (int id : ids) {
			text += ((TextView) view.findViewById(id)).getText() + " ";
		}
		return text.trim();
	}

	/**
	 * Flat positions below 3 are treated as rows of the rent group and open RentDetailsActivity;
	 * higher ones open RentWaterDetailsActivity. The tests use 1 and 4.
	 */
	private static Activity open(Activity from, ExpandableListView list, int flat) {
		// A null view is enough, because the list's click handling needs only the position.
		list.performItemClick(null, flat, 0);
		Class<? extends Activity> screen = flat < 3 ? RentDetailsActivity.class : RentWaterDetailsActivity.class;
		Activity details = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
		// The status field is filled only once the details reply has been applied, so an empty
		// status means the screen is still loading.
		Idle.until(() -> !text(details.getWindow().getDecorView(), flat < 3 ? R.id.rent_stutus : R.id.bill_status).isEmpty());
		return details;
	}

	@Test
	public void pastBillsAreGroupedByKindWithTheirDetails() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		MyRentActivity activity = Robolectric.buildActivity(MyRentActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.myrent_list);
		ExpandableListAdapter bills = list.getExpandableListAdapter();
		// Two groups appear, one per bill kind, once the list reply is in.
		Idle.until(() -> bills.getGroupCount() == 2);
		assertEquals("房租账单 水电账单", text(bills.getGroupView(0, true, null, list), R.id.all_bull_type) + " "
				+ text(bills.getGroupView(1, true, null, list), R.id.all_bull_type));
		assertEquals("望京悦寓-1201 2026-04-01 2026-04-30 3400", text(bills.getChildView(0, 0, false, null, list), R.id.rent_roomNum,
				R.id.rent_startTime, R.id.rent_endTime, R.id.rent));
		assertEquals("望京悦寓-1201 2026-04-01 2026-05-01 42.3", text(bills.getChildView(1, 0, false, null, list), R.id.rent_roomNum,
				R.id.rent_startTime, R.id.rent_endTime, R.id.rent));

		// Flat position 1 is the first bill under the rent group. Its screen shows the amount
		// breakdown, start date and paid status.
		Activity rent = open(activity, list, 1);
		assertEquals("3400 3200 0 150 50 2026-04-01 已支付", text(rent.getWindow().getDecorView(), R.id.pay_details_rent, R.id.details_rent,
				R.id.rend_details_rent, R.id.rend_details_wuye, R.id.rend_details_net, R.id.rent_starTime, R.id.rent_stutus));
		// Flat position 4 lands in the utilities group. Its screen shows the water and electricity
		// readings, usages and charges.
		Activity water = open(activity, list, 4);
		assertEquals("120.0 122.2 2.2立方米 12.1 60.4度 30.2 42.3 已支付", text(water.getWindow().getDecorView(), R.id.bill_pay_lastwater,
				R.id.bill_pay_nowwater, R.id.bill_pay_water, R.id.bill_pay_water_money, R.id.bill_pay_ele, R.id.bill_pay_ele_money,
				R.id.bill_pay_money, R.id.bill_status));

		// A user with no bills in the stub data; the screen must switch to its empty view.
		StubServer.table("users").put(new JSONObject().put("user_id", "7501").put("phone", "13900007501"));
		SharedPreferencesMgr.setString("id", "7501");
		MyRentActivity none = Robolectric.buildActivity(MyRentActivity.class).setup().get();
		Idle.until(() -> none.findViewById(R.id.myrent_one).getVisibility() == View.VISIBLE);
	}

	/** An error page in place of the list or of a bill's details ends with the network message, the dialog closed. */
	@Test
	public void unreadableRepliesShowTheNetworkMessage() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		MyRentActivity activity = Robolectric.buildActivity(MyRentActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.myrent_list);
		Idle.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// Only the details endpoint fails here, so the list loaded above stays usable for both
		// clicks.
		StubServer.Route old = StubServer.route("/tenant.php/home/rent/my_rent_details", r -> "<html>502 Bad Gateway</html>");
		try {
			list.performItemClick(null, 1, 0);
			Robolectric.buildActivity(RentDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
			Idle.until(() -> "网络连接超时，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			list.performItemClick(null, 4, 0);
			Robolectric.buildActivity(RentWaterDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
			// The utilities screen uses different message wording from the rent screen. Its dialog
			// must also be closed before the wait ends.
			Idle.until(() -> "网路访问超时，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.route("/tenant.php/home/rent/my_rent_details", old);
		}
		// The same route variable is reused, now for the list endpoint, so a fresh list screen
		// meets the error on its first load.
		old = StubServer.route("/tenant.php/home/rent/my_rent_list", r -> "<html>502 Bad Gateway</html>");
		try {
			Robolectric.buildActivity(MyRentActivity.class).setup();
			Idle.until(() -> "网络连接超时，请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.route("/tenant.php/home/rent/my_rent_list", old);
		}
	}
}

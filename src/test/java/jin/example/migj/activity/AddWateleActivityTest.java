/*
 * Robolectric tests of the water and electricity screens against StubServer, logged in as user
 * 1001. One test types readings into the entry form and follows its validation and the details
 * screen it opens. One reads the record list and a record's details through two different list
 * screens. One swaps a route to check that a row reused for an empty record shows nothing left
 * over from the previous record. Screens load asynchronously, so each test waits with Idle.until
 * before asserting.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.activity.news.HydropowerRecordActivity;
import jin.example.migj.entty.WateleEntty;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

/** Water and electricity: entering this month's readings, the records and a record's details. */
@RunWith(RobolectricTestRunner.class)
public class AddWateleActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Only the id is stored; the assertions assume the server's data for user 1001, namely
		// suite 1201 with last readings of 122.2 for water and 1060.4 for electricity.
		SharedPreferencesMgr.setString("id", "1001");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the intent the click started, or null if it started none; taking the intent means a
	 * later call sees only the next one.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void readingsAgainstLastMonthGiveTheCost() {
		AddWateleActivity activity = Robolectric.buildActivity(AddWateleActivity.class).setup().get();
		Idle.until(() -> text(activity, R.id.add_last_water).equals("122.2"));
		assertEquals("1060.4", text(activity, R.id.add_last_ele));
		((EditText) activity.findViewById(R.id.add_now_water)).setText("121");
		((EditText) activity.findViewById(R.id.add_now_ele)).setText("1120.8");
		click(activity, R.id.add_sure);
		// 121 is below last month's 122.2, so submitting is refused with a toast.
		assertEquals("本月水表读数不能小于上月读数", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.add_now_water)).setText("124.4");
		WateleDetailsActivity details = Robolectric.buildActivity(WateleDetailsActivity.class, click(activity, R.id.add_sure)).setup().get();
		// 124.4 - 122.2 = 2.20 units of water costing 12.10, which is 5.50 a unit. 1120.8 - 1060.4
		// = 60.40 units of electricity costing 30.20, which is 0.50 a unit. The total of 42.3 is
		// their sum.
		assertEquals("2.20 共12.10元 60.40 共30.20元 共42.3元", text(details, R.id.details_user_water) + " " + text(details, R.id.details_watermoney)
				+ " " + text(details, R.id.details_user_ele) + " " + text(details, R.id.details_elemoney) + " " + text(details, R.id.details_watelemeony));

		Robolectric.buildActivity(WaterpicActivity.class, click(activity, R.id.add_pic_water)).setup();
		Robolectric.buildActivity(ElepicActivity.class, click(activity, R.id.add_pic_cle)).setup();
		// The two picture buttons open screens that must start from the intents given, and the
		// title text opens the record list.
		assertEquals(WateleActivity.class.getName(), click(activity, R.id.watele_text).getComponent().getClassName());
	}

	@Test
	public void theRecordsShowEachMonthAndItsDetails() {
		WateleActivity records = Robolectric.buildActivity(WateleActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.watele_list);
		Idle.until(() -> list.getAdapter().getCount() == 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("望京悦寓-1201 2026-04-01 2026-05-01", text(newest, R.id.waele_numesddf) + " " + text(newest, R.id.watele_statime)
				+ " " + text(newest, R.id.watele_endtime));
		// Clicking row 0 starts the details screen for that record; its money fields here show one
		// decimal, while the entry form's computed values showed two.
		list.performItemClick(newest, 0, 0);
		WateleDetailsActivity details = Robolectric.buildActivity(WateleDetailsActivity.class, shadowOf(records).getNextStartedActivity())
				.setup().get();
		assertEquals("共12.1元 共30.2元 共42.3元", text(details, R.id.details_watermoney) + " " + text(details, R.id.details_elemoney) + " "
				+ text(details, R.id.details_watelemeony));

		// a record without its electricity money: the rest shows, the total stays empty
		WateleEntty noEle = new WateleEntty();
		noEle.watermoney = "12.1";
		noEle.elemoney = "";
		noEle.building_name = "望京悦寓";
		WateleDetailsActivity partial = Robolectric.buildActivity(WateleDetailsActivity.class,
				new Intent().putExtra("wateleEntty", noEle)).setup().get();
		assertEquals("共12.1元 望京悦寓 ", text(partial, R.id.details_watermoney) + " " + text(partial, R.id.details_budName) + " "
				+ text(partial, R.id.details_watelemeony));

		// HydropowerRecordActivity reads the same records and must agree: its first row shows both
		// totals, the building and suite joined without a space, and the record's date.
		HydropowerRecordActivity same = Robolectric.buildActivity(HydropowerRecordActivity.class).setup().get();
		ListView rows = (ListView) same.findViewById(R.id.recordListView);
		Idle.until(() -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("2.2 60.4 望京悦寓1201 2026-05-01", text(row, R.id.waterText) + " " + text(row, R.id.electricityText) + " "
				+ text(row, R.id.addressText) + " " + text(row, R.id.timeText));
	}

	@Test
	public void aRecordWithoutValuesShowsNoneOfAnotherOne() throws Exception {
		String path = "/tenant.php/home/rent/water_electric_record";
		// route hands back the previous handler so that finally can restore it and later tests see
		// the normal replies.
		StubServer.Route old = StubServer.route(path, r -> StubServer.ok(new JSONArray()
				.put(new JSONObject().put("water_total", "2.2").put("ele_total", "60.4").put("building_name", "望京悦寓")
						.put("suites_number", "1201").put("currents_time", "2026-05-01"))
				.put(new JSONObject())));
		try {
			HydropowerRecordActivity records = Robolectric.buildActivity(HydropowerRecordActivity.class).setup().get();
			ListView rows = (ListView) records.findViewById(R.id.recordListView);
			Idle.until(() -> rows.getAdapter().getCount() == 2);
			// the second record drawn into the first one's recycled row
			View row = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
			assertEquals("|||", text(row, R.id.waterText) + "|" + text(row, R.id.electricityText) + "|" + text(row, R.id.addressText)
					+ "|" + text(row, R.id.timeText));
		} finally {
			StubServer.route(path, old);
		}
	}
}

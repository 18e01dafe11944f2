/*
 * Checks the release-list screen against the stub server. Each test logs a user in through
 * ListingTests, seeds a listing or swaps the handler for the release_list endpoint, and builds
 * MyReleaseActivity. It then waits with Idle.until for the asynchronous load before asserting. The
 * first test opens a row in RandDetailsActivity, withdraws the listing there, and passes that
 * screen's result back to the list so the list reloads. The other two tests replace the endpoint's
 * handler and put the previous route back in a finally block, so later tests see the normal
 * server.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyReleaseActivityTest {
	/**
	 * Endpoint the list loads from; the last two tests reroute it and restore it afterwards.
	 */
	private static final String PATH = "/tenant.php/home/products/release_list";

	@Test
	public void listsTheUsersReleasesAndWithdrawingOneEmptiesIt() throws Exception {
		ListingTests.login("9107", "13900091007");
		// Seeds exactly one listing owned by this user, so the list settles at one row. The type
		// label checked below is the one the row shows for type 2.
		ListingTests.listing("9107001", "9107", 2, "测试收纳箱", null);
		MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.release_list);
		Idle.until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("测试收纳箱", ((TextView) row.findViewById(R.id.adapter_name)).getText());
		assertEquals("居家用品", ((TextView) row.findViewById(R.id.adapter_type)).getText());

		list.performItemClick(row, 0, 0);
		// The click starts details for a result. The captured intent is reused twice: to build the
		// details screen, and as the request handed back in receiveResult.
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		RandDetailsActivity details = Robolectric.buildActivity(RandDetailsActivity.class, open).setup().get();
		Idle.until(() -> details.findViewById(R.id.rand_type_rele).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.rand_type_rele).performClick();
		Idle.until(details::isFinishing);
		assertEquals("产品发布已取消", ShadowToast.getTextOfLatestToast());
		// Withdrawing sets result code 1. The same code is fed back to the list below to trigger
		// its reload.
		assertEquals(1, shadowOf(details).getResultCode());
		// The server record, not just the UI, must now carry released "0".
		assertEquals("0", StubServer.find("products", "id", "9107001").getString("released"));

		shadowOf(activity).receiveResult(open, 1, null);
		Idle.until(() -> activity.findViewById(R.id.myrelease_one).getVisibility() == View.VISIBLE);
		assertTrue(list.getAdapter().getCount() == 0);
	}

	@Test
	public void aSuccessWithoutItsResultShowsTheEmptyState() throws Exception {
		ListingTests.login("9108", "13900091008");
		// The reply has a success status but no result field. The screen must fall back to its
		// empty view instead of failing.
		StubServer.Route old = StubServer.route(PATH, r -> new JSONObject().put("status", "success"));
		try {
			MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
			Idle.until(() -> activity.findViewById(R.id.myrelease_one).getVisibility() == View.VISIBLE);
		} finally {
			StubServer.route(PATH, old);
		}
	}

	@Test
	public void aFailedReloadLeavesNoRowsOnScreen() throws Exception {
		ListingTests.login("9109", "13900091009");
		ListingTests.listing("9109001", "9109", 2, "测试台灯", null);
		MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.release_list);
		Idle.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The error route is installed only after the first load, so the list fills normally and
		// only the reload meets the error page.
		StubServer.Route old = StubServer.route(PATH, r -> "<html>502 Bad Gateway</html>");
		try {
			// Result code 0 still leads to a reload attempt. Waiting for the latest dialog to
			// close marks the end of that failed request.
			shadowOf(activity).receiveResult(open, 0, null);
			Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The one row from before is gone, so a failed reload clears the list rather than
			// keeping stale rows.
			assertEquals(0, list.getCount());
		} finally {
			StubServer.route(PATH, old);
		}
	}
}

/*
 * Tests the listing pages opened by main_release_btn on MainActivity. There are four pages,
 * found_list1 to found_list4, each a PullToRefreshListView whose inner list is read through list.
 * released counts the released rows of the StubServer products table, optionally of one type,
 * which gives the counts the pages show in steps of 6. The first test loads all of page one by
 * pulling up, opens a detail screen, checks that pages 4 and 3 show only their category, and
 * checks that a pull-down sends a new request. The second test feeds each page four bad replies
 * and then no network, and finally drops a late reply after page one's fragment is removed.
 */
package jin.example.migj.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.activity.MainActivity;
import jin.example.migj.activity.RandDetailsActivity;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {
	/**
	 * Set by each test from ListingTests.home(). list and the lambdas read it.
	 */
	private MainActivity home;

	@Test
	public void eachPageListsItsCategoryLoadsMoreAndOpensDetails() throws Exception {
		ListingTests.login("9104", "13900091004");
		home = ListingTests.home();
		home.findViewById(R.id.main_release_btn).performClick();
		int all = released("");
		// The first page shows at most 6 listings. With all = 14, for example, it waits for 6.
		Idle.until(() -> list(R.id.found_list1) != null && list(R.id.found_list1).getAdapter().getCount() == Math.min(all, 6));
		ListView first = list(R.id.found_list1);
		// Each pull-up adds up to 6 more. With 14 released, the count goes 6, 12, then 14, and the
		// loop ends.
		while (first.getAdapter().getCount() < all) {
			int had = first.getAdapter().getCount();
			ListingTests.pull((PullToRefreshListView) home.findViewById(R.id.found_list1), true);
			Idle.until(() -> first.getAdapter().getCount() == Math.min(all, had + 6));
		}
		ShadowToast.reset();
		// One more pull-up with nothing left must bring the no-more-data toast.
		ListingTests.pull((PullToRefreshListView) home.findViewById(R.id.found_list1), true);
		Idle.until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));

		// money1 in the first drawn row opens the detail screen.
		first.getAdapter().getView(0, null, first).findViewById(R.id.money1).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(RandDetailsActivity.class.getName(), next.getComponent().getClassName());
		JSONArray rows = StubServer.table("products");
		// Walks back from the end of the table to the last released row. That row's id must match
		// the randEntty extra of the first listing.
		int newest = rows.length() - 1;
		while (!"1".equals(rows.getJSONObject(newest).optString("released"))) {
			newest--;
		}
		assertEquals(rows.getJSONObject(newest).getString("id"), ((RandEntty) next.getSerializableExtra("randEntty")).randId);

		// the fourth title, then the third, straight from the first page; each page its own category
		String[] kinds = { "", "", "居家用品", "手机数码" };
		for (int page : new int[] { 4, 3 }) {
			home.findViewById(page == 4 ? R.id.text4 : R.id.text3).performClick();
			int id = page == 4 ? R.id.found_list4 : R.id.found_list3;
			int count = Math.min(released(String.valueOf(page - 1)), 6);
			Idle.until(() -> list(id) != null && list(id).getAdapter().getCount() == count);
			ListView shown = list(id);
			for (int i = 0; i < count; i++) {
				assertEquals(kinds[page - 1], ((TextView) shown.getAdapter().getView(i, null, shown).findViewById(R.id.adapter_type)).getText());
			}
		}
		// pulling down reloads the page in place
		Object asked = StubServer.lastRequest.get("/tenant.php/home/products/products_list");
		ListingTests.pull((PullToRefreshListView) home.findViewById(R.id.found_list3), false);
		Idle.until(() -> StubServer.lastRequest.get("/tenant.php/home/products/products_list") != asked);
		int count = Math.min(released("2"), 6);
		Idle.until(() -> list(R.id.found_list3).getAdapter().getCount() == count);
	}

	@Test
	public void aFailedPullEndsTheRefreshAndALateReplyIsDropped() throws Exception {
		ListingTests.login("9105", "13900091005");
		home = ListingTests.home();
		home.findViewById(R.id.main_release_btn).performClick();
		Idle.until(() -> home.findViewById(R.id.text1) != null);
		String path = "/tenant.php/home/products/products_list";
		int[] titles = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		int[] lists = { R.id.found_list1, R.id.found_list2, R.id.found_list3, R.id.found_list4 };
		// The same failure checks run on each of the four pages in turn, starting from a page that
		// has rows.
		for (int page = 0; page < 4; page++) {
			home.findViewById(titles[page]).performClick();
			int id = lists[page];
			Idle.until(() -> list(id) != null && list(id).getAdapter().getCount() > 0);
			PullToRefreshListView shown = (PullToRefreshListView) home.findViewById(id);
			// an error status, a page without its resulf, an error page, an empty body
			for (Object reply : new Object[] { StubServer.fail("系统繁忙"), new JSONObject().put("status", "success"),
					"<html>502 Bad Gateway</html>", "" }) {
				StubServer.Route old = StubServer.route(path, r -> reply);
				try {
					ShadowToast.reset();
					ListingTests.pull(shown, false);
					// The header must show while the pull is pending and be hidden once the
					// failure toast appears.
					assertTrue(shown.isHeaderShown());
					Idle.until(() -> "网路访问超时，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
					assertFalse(shown.isHeaderShown());
				} finally {
					StubServer.route(path, old);
				}
			}
			// offline: the network message, and the pull ends
			ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo was = net.getActiveNetworkInfo();
			shadowOf(net).setActiveNetworkInfo(null);
			ListingTests.pull(shown, false);
			shadowOf(net).setActiveNetworkInfo(was);
			assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
			assertFalse(shown.isHeaderShown());
		}

		// the user leaves the page before its reply comes: the reply is dropped
		home.findViewById(R.id.text1).performClick();
		Idle.until(() -> list(R.id.found_list1) != null && list(R.id.found_list1).getAdapter().getCount() > 0);
		CountDownLatch hold = new CountDownLatch(1);
		AtomicBoolean served = new AtomicBoolean();
		StubServer.Route old = StubServer.route(path, r -> {
			hold.await(5, TimeUnit.SECONDS);
			served.set(true);
			return StubServer.ok(new JSONObject());
		});
		try {
			ListingTests.pull((PullToRefreshListView) home.findViewById(R.id.found_list1), false);
			// Removes page one's fragment, FoundFragment1, before the held reply is released.
			for (Fragment page : home.getSupportFragmentManager().getFragments()) {
				if (page instanceof FoundFragment1) {
					home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
				}
			}
			ShadowToast.reset();
			hold.countDown();
			Idle.until(served::get);
			for (int i = 0; i < 20; i++) {
				Thread.sleep(25);
				shadowOf(getMainLooper()).idle();
			}
			// The reply reaches a removed fragment and must not show a toast.
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			StubServer.route(path, old);
		}
	}

	private ListView list(int id) {
		PullToRefreshListView view = (PullToRefreshListView) home.findViewById(id);
		// Null while the page's view is not in the hierarchy yet, which the waits above check for.
		return view == null ? null : view.getRefreshableView();
	}

	/** How many listings of the type (all for "") the stand-in holds released. */
	private static int released(String type) throws Exception {
		JSONArray rows = StubServer.table("products");
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			if ("1".equals(rows.getJSONObject(i).optString("released"))
					&& (type.isEmpty() || type.equals(rows.getJSONObject(i).optString("type")))) {
				n++;
			}
		}
		return n;
	}
}

/*
 * Runs BillFragment inside a bare FragmentActivity against StubServer, with id 1001 and an empty
 * token stored first. Each test adds the fragment with commitNow so its views exist at once, then
 * waits for the list adapter to reach two rows. Failures come from routing the rent_lists path to
 * a bad reply and restoring the old route in finally. A CountDownLatch holds one reply back until
 * the fragment is removed, to check that the late reply shows nothing. The last test draws two
 * bills through one recycled row view.
 */
package jin.example.migj.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

import static jin.example.migj.activity.news.BillActivityTest.row;

@RunWith(RobolectricTestRunner.class)
public class BillFragmentTest {

	@Test
	public void theBillsTabDrawsTheUsersBills() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		SharedPreferencesMgr.setString("token", "");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow runs the add synchronously, so findViewById below already sees the fragment's
		// list.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BillFragment()).commitNow();
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.bill_list)).getRefreshableView();
		Idle.until(() -> list.getAdapter().getCount() == 2);
		// row joins a drawn row's fields with |. These two rows are StubServer's bills for user
		// 1001.
		assertEquals("望京悦寓-1201|2026-03-01|2026-03-31|2026-02-25 10:00|3400|请及时支付|3月房租，请于3月5日前缴纳", row(list, 0));
		assertEquals("望京悦寓-1201|2026-02-01|2026-02-28|2026-03-01 09:00|220.00|请及时支付|-", row(list, 1));
		// In this host, the bill_back view must be GONE.
		assertEquals(View.GONE, host.findViewById(R.id.bill_back).getVisibility());
	}

	@Test
	public void aFailedPullEndsTheRefreshAndALateReplyIsDropped() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		SharedPreferencesMgr.setString("token", "");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BillFragment()).commitNow();
		PullToRefreshListView bills = (PullToRefreshListView) host.findViewById(R.id.bill_list);
		Idle.until(() -> bills.getRefreshableView().getAdapter().getCount() == 2);
		String path = "/tenant.php/home/rent/rent_lists";
		// an error page, an empty body
		for (String reply : new String[] { "<html>502 Bad Gateway</html>", "" }) {
			StubServer.Route old = StubServer.route(path, r -> reply);
			try {
				// Reset so that the toast check can only match this pull's toast.
				ShadowToast.reset();
				// A pull-down refresh shows the header. After the failure toast, the header must
				// be gone.
				ListingTests.pull(bills, false);
				assertTrue(bills.isHeaderShown());
				Idle.until(() -> "网路访问超时，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(bills.isHeaderShown());
			} finally {
				StubServer.route(path, old);
			}
		}
		// offline
		ConnectivityManager net = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = net.getActiveNetworkInfo();
		// With no active network, the toast and the hidden header are checked straight after the
		// pull, with no wait.
		shadowOf(net).setActiveNetworkInfo(null);
		ListingTests.pull(bills, false);
		// The network is restored before the asserts, so a failed assert does not leave the shadow
		// offline.
		shadowOf(net).setActiveNetworkInfo(was);
		assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertFalse(bills.isHeaderShown());

		// the tab goes before the failed reply comes: the reply is dropped
		CountDownLatch hold = new CountDownLatch(1);
		AtomicBoolean served = new AtomicBoolean();
		StubServer.Route old = StubServer.route(path, r -> {
			// The handler blocks up to 5 seconds on hold, keeping the reply back until the
			// fragment has been removed.
			hold.await(5, TimeUnit.SECONDS);
			served.set(true);
			return "<html>502 Bad Gateway</html>";
		});
		try {
			ListingTests.pull(bills, false);
			// get(0) is the only fragment added, the BillFragment.
			host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
			ShadowToast.reset();
			hold.countDown();
			Idle.until(served::get);
			// About half a second of sleeps and idles lets the late reply's callback run before
			// the toast count is read.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(25);
				shadowOf(getMainLooper()).idle();
			}
			// The removed fragment must not show any toast.
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			StubServer.route(path, old);
		}
	}

	@Test
	public void aBillWithoutDatesShowsNoneOfAnotherOne() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		SharedPreferencesMgr.setString("token", "");
		String path = "/tenant.php/home/rent/rent_lists";
		// Two bills are returned: the first has start and end times, the second has neither.
		StubServer.Route old = StubServer.route(path, r -> new JSONObject().put("resulf", new JSONArray()
				.put(new JSONObject().put("order_style", "1").put("time_start", "2026-03-01 00:00:00").put("time_end", "2026-03-31 00:00:00"))
				.put(new JSONObject().put("order_style", "2"))));
		try {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BillFragment()).commitNow();
			ListView list = ((PullToRefreshListView) host.findViewById(R.id.bill_list)).getRefreshableView();
			Idle.until(() -> list.getAdapter().getCount() == 2);
			// the second bill drawn into the first one's recycled row
			View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
			assertEquals("|", ((TextView) row.findViewById(R.id.bill_startime)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.bill_endtime)).getText());
		} finally {
			StubServer.route(path, old);
		}
	}
}

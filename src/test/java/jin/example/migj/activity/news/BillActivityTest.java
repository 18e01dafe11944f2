/*
 * Tests the bill list against the stub server, with the token cleared and the user chosen through
 * the "id" preference. The first test reads each row's texts through row and follows the clicks to
 * their pay screens. The second starts with an empty list and adds a bill on the server. It then
 * fakes a pull-to-refresh gesture with raw touch events until the bill appears. The third checks
 * that an error page, a failing request and a missing network each end loading with a toast. A
 * replaced route is always restored in finally.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import jin.example.migj.activity.BillPayActivity;
import jin.example.migj.activity.BillPayWaterActivity;
import jin.example.migj.activity.MyRentActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("token", "");
	}

	/** The texts of a bill row as the list draws it. */
	public static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] { R.id.bill_tip, R.id.bill_startime, R.id.bill_endtime, R.id.paytime, R.id.bill_money, R.id.pay_style }) {
			texts.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		return texts.append(row.findViewById(R.id.remarksLayout).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.remarksText)).getText() : "-").toString();
	}

	@Test
	public void listsTheBillsAndOpensThem() {
		SharedPreferencesMgr.setString("id", "1001");
		BillActivity activity = Robolectric.buildActivity(BillActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.bill_list)).getRefreshableView();
		Idle.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("望京悦寓-1201|2026-03-01|2026-03-31|2026-02-25 10:00|3400|请及时支付|3月房租，请于3月5日前缴纳", row(list, 0));
		assertEquals("望京悦寓-1201|2026-02-01|2026-02-28|2026-03-01 09:00|220.00|请及时支付|-", row(list, 1));

		// Each row's click target opens a screen by bill kind: 5001 goes to BillPayActivity and
		// 6001 to BillPayWaterActivity, each with its order_id.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bill_lay).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BillPayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5001", next.getStringExtra("order_id"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.bill_lay).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BillPayWaterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6001", next.getStringExtra("order_id"));
		activity.findViewById(R.id.bill_deles).performClick();
		assertEquals(MyRentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheEmptyViewThenAPulledNewBill() throws Exception {
		// A user with no bills makes the empty view appear once loading ends.
		StubServer.table("users").put(new JSONObject().put("user_id", "1952"));
		SharedPreferencesMgr.setString("id", "1952");
		BillActivity activity = Robolectric.buildActivity(BillActivity.class).setup().get();
		View empty = activity.findViewById(R.id.bill_one);
		Idle.until(() -> empty.getVisibility() == View.VISIBLE);

		// Round-tripping through a string copies bill 5001, so the original row is left as it is
		// while the copy goes to user 1952.
		StubServer.table("bills").put(new JSONObject(StubServer.find("bills", "order_id", "5001").toString())
				.put("order_id", "5952").put("tenant_user_id", "1952"));
		View pull = activity.findViewById(R.id.bill_list);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to 600 at x 100 (down, two moves, up, all stamped with time t) is far
		// enough to trigger a refresh.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
		}
		ListAdapter adapter = ((PullToRefreshListView) pull).getRefreshableView().getAdapter();
		Idle.until(() -> adapter.getCount() == 1 && empty.getVisibility() == View.GONE);
	}

	@Test
	public void anErrorPageOrAFailedPullEndsTheLoad() throws Exception {
		SharedPreferencesMgr.setString("id", "1001");
		String path = "/tenant.php/home/rent/rent_lists";
		// An error page in place of the bill list gives the timeout toast, and the loading dialog
		// must be closed.
		StubServer.Route old = StubServer.route(path, r -> "<html>502 Bad Gateway</html>");
		try {
			BillActivity activity = Robolectric.buildActivity(BillActivity.class).setup().get();
			Idle.until(() -> "网路访问超时，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// From here the route throws, so a pulled request fails instead of getting a reply.
			StubServer.route(path, r -> {
				throw new java.io.IOException("server down");
			});
			PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.bill_list);
			// a pull whose request fails, then one without a network
			for (int round = 0; round < 2; round++) {
				// The toast count is read before each pull so the wait ends on a toast raised by
				// that pull.
				int shown = ShadowToast.shownToastCount();
				long t = SystemClock.uptimeMillis();
				for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
						{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
					pull.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
				}
				Idle.until(() -> ShadowToast.shownToastCount() > shown);
				// After each failure the refresh header must be hidden, meaning the pull ended.
				assertFalse(pull.isHeaderShown());
				shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.route(path, old);
		}
	}
}

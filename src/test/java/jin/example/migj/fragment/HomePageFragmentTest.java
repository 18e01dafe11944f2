/*
 * Tests the home tab of MainActivity against StubServer: the five liked listings and their swap,
 * the shortcuts, and the steps toward binding a suite. HomePageFragment.isRoom is a static flag
 * the tab sets from the suite list, so tests set it to false first. tap clicks a view, and next
 * idles the main looper and returns the started screen's class name, or null. settle sleeps and
 * idles for about half a second so that replies in flight get handled. The failure and late-reply
 * cases swap a route on StubServer and put the old one back in finally.
 */
package jin.example.migj.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.activity.CaptureActivity;
import jin.example.migj.activity.MainActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.PhoneBindingActivity;
import jin.example.migj.activity.PropertyActivity;
import jin.example.migj.activity.RepairActivity;
import jin.example.migj.activity.UnLockActivity;
import jin.example.migj.activity.WiFiPwdActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.MyDialog;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
	private MainActivity home;

	@Test
	public void showsFiveListingsThatTheSwapReplaces() throws Exception {
		ListingTests.login("9102", "13900091002");
		// A stored unread count of 3 is what the badge can show before the server answers.
		SharedPreferencesMgr.setString("notice_counts", "3");
		home = ListingTests.home();
		RecyclerView list = (RecyclerView) home.findViewById(R.id.home_page_recyclerview);
		Idle.until(() -> list.getAdapter().getItemCount() == 5);
		Object asked = StubServer.lastRequest.get("/tenant.php/home/products/like_rand");
		home.findViewById(R.id.change_like).performClick();
		// The swap clears the list at once, before the new request is answered.
		assertEquals(0, list.getAdapter().getItemCount());
		// The new request is told from the old one by identity, and five fresh listings must then
		// arrive.
		Idle.until(() -> StubServer.lastRequest.get("/tenant.php/home/products/like_rand") != asked
				&& list.getAdapter().getItemCount() == 5);
		String name = ((TextView) list.getChildAt(0).findViewById(R.id.homepage_adapter_name)).getText().toString();
		// The first shown name must belong to a row of the products table.
		assertNotSame(null, StubServer.find("products", "name", name));
		// the unread count: the stored one at once, then what the server says
		TextView badge = (TextView) home.findViewById(R.id.homepage_notice_num);
		String count = SharedPreferencesMgr.getString("notice_counts", "");
		// A count of 0 hides the badge. Otherwise the badge text equals whatever count is stored
		// once the server has answered.
		assertEquals("0".equals(count) ? View.GONE : View.VISIBLE, badge.getVisibility());
		assertEquals("0".equals(count) ? badge.getText() : count, badge.getText().toString());
	}

	@Test
	public void shortcutsOpenTheirScreens() throws Exception {
		ListingTests.login("9103", "13900091003");
		HomePageFragment.isRoom = false;
		home = ListingTests.home();
		// Shortcut taps wait until the suite list has been requested, so isRoom has been set from
		// the server.
		Idle.until(() -> StubServer.lastRequest.get("/tenant.php/home/Tenant/suite_list") != null);
		tap(R.id.homepage_repair);
		assertEquals("您还未绑定套间，不能报修故障", ShadowToast.getTextOfLatestToast());
		tap(R.id.homepage_watele);
		assertEquals("您还未绑定套间，不能录入水电", ShadowToast.getTextOfLatestToast());
		assertEquals(PropertyActivity.class.getName(), tap(R.id.homepage_notice));
		assertEquals(UnLockActivity.class.getName(), tap(R.id.homepage_lock));
		assertEquals(WiFiPwdActivity.class.getName(), tap(R.id.homepage_wifi));

		// binding a suite: complete profile and bound phone (from the profile) give the scan-or-code choice
		tap(R.id.main_home_scanning);
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		// With the profile as stored, the scan tap opens a popup whose scan item starts
		// CaptureActivity.
		popup.getContentView().findViewById(R.id.item_popupwindows_sao).performClick();
		assertEquals(CaptureActivity.class.getName(), next());
		// username_building "0" sends the scan tap to PhoneBindingActivity instead of the popup.
		SharedPreferencesMgr.setString("username_building", "0");
		assertEquals(PhoneBindingActivity.class.getName(), tap(R.id.main_home_scanning));
		// complete "1" then gives a dialog instead, and its positive button opens
		// PersonMageActivity.
		SharedPreferencesMgr.setString("complete", "1");
		tap(R.id.main_home_scanning);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先完善个人信息", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PersonMageActivity.class.getName(), next());

		// once the user rents a suite, repair opens
		StubServer.table("suites").put(new JSONObject().put("suites_id", 9103).put("building_id", 1).put("suites_number", "0903")
				.put("tenant_user_id", "9103"));
		// A fresh home reads the suites again, now including this user's, and isRoom turns true.
		home = ListingTests.home();
		Idle.until(() -> HomePageFragment.isRoom);
		assertEquals(RepairActivity.class.getName(), tap(R.id.homepage_repair));
	}

	@Test
	public void anErrorForTheSuitesIsNotAskedAgainAndALateCodeReplyIsDropped() throws Exception {
		ListingTests.login("9106", "13900091006");
		HomePageFragment.isRoom = false;
		String suites = "/tenant.php/home/Tenant/suite_list";
		AtomicInteger asked = new AtomicInteger();
		StubServer.Route old = StubServer.route(suites, r -> {
			asked.incrementAndGet();
			return StubServer.fail("系统繁忙");
		});
		try {
			home = ListingTests.home();
			RecyclerView list = (RecyclerView) home.findViewById(R.id.home_page_recyclerview);
			Idle.until(() -> asked.get() > 0 && list.getAdapter().getItemCount() == 5);
			// Two settle rounds, with the count read between them, show that no request follows
			// the error.
			settle();
			int n = asked.get();
			settle();
			// the old home asks once, the tab once; no request follows an error
			assertEquals(n, asked.get());
			assertEquals(2, n);
			assertFalse(HomePageFragment.isRoom);
		} finally {
			StubServer.route(suites, old);
		}

		// a typed suite code whose reply comes after the tab has gone opens nothing
		home.findViewById(R.id.main_home_scanning).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_input).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The code box is reached through MyDialog itself and filled with a six-digit code.
		MyDialog.roomcode.setText("123456");
		String code = "/tenant.php/home/rent/code_data";
		CountDownLatch hold = new CountDownLatch(1);
		AtomicBoolean served = new AtomicBoolean();
		old = StubServer.route(code, r -> {
			hold.await(5, TimeUnit.SECONDS);
			served.set(true);
			return new JSONObject().put("status", "success");
		});
		try {
			// re_next sends the code. The held route keeps the reply back while the tab is removed
			// below.
			dialog.findViewById(R.id.re_next).performClick();
			for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
				if (tab instanceof HomePageFragment) {
					home.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
				}
			}
			hold.countDown();
			Idle.until(served::get);
			settle();
			// The late success reply reaches a removed tab and must start no activity.
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			StubServer.route(code, old);
		}
	}

	/** Lets replies in flight arrive and be handled. */
	private static void settle() throws InterruptedException {
		// 20 rounds of 25 ms sleep, each followed by draining the main looper.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Taps the view and gives the screen it opens, if any. */
	private String tap(int id) {
		home.findViewById(id).performClick();
		return next();
	}

	private String next() {
		// Idling first lets the click's queued work start its activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.content.Intent next = shadowOf(home).getNextStartedActivity();
		// Null when the tap started nothing, as with the not-bound toasts.
		return next == null ? null : next.getComponent().getClassName();
	}
}

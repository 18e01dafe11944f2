/*
 * Tests start-up and tab handling of the main screen. Before each test, HomeData logs in tenant
 * 4001 renting suite 4011 in building 2 and turns Wi-Fi off. After each test, the stub's version
 * entry goes back to 16 with no forced update. Start-up fetches tenant info, the suite list,
 * version control and page URLs. It stores the results in preferences and registers the push alias
 * and tags. Depending on the stub's version and the notification setting, it may also open an
 * update or notification dialog. The tests change stub routes or state before start() and restore
 * the routes in finally blocks.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.android.api.JPushInterface;
import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.activity.news.fragment.DynamicFrament;
import jin.example.migj.activity.news.fragment.HousFragment;
import jin.example.migj.activity.news.fragment.ManagerFragment;
import jin.example.migj.activity.news.fragment.UnLockFragment;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.UpDialog;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		HomeData.login("4001", "4011");
		// A null gateway disables Wi-Fi, so start-up runs without the device stub.
		HomeData.wifi(null);
	}

	@After
	public void latestVersion() throws Exception {
		// Version 16 is the one at which start-up shows no dialog, as startsUpAndSwitchesTabs
		// asserts. Resetting it here keeps a newer version from leaking into later tests.
		version("16", "no");
	}

	private static void version(String version, String force) throws Exception {
		// Edits the stub's home.version object in place, so the next version request answers with
		// these values.
		StubServer.state.getJSONObject("home").getJSONObject("version").put("version", version).put("force", force);
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * First idles the main looper so pending fragment transactions commit. It then returns the
	 * class of the single added, unhidden fragment. assertNull fails the test if two are visible
	 * at once, and the result is null if none is.
	 */
	private static Class<?> shown(MainActivity activity) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Class<?> shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				assertNull(shown);
				shown = f.getClass();
			}
		}
		return shown;
	}

	@Test
	public void startsUpAndSwitchesTabs() throws Exception {
		MainActivity activity = start();
		JSONObject user = StubServer.find("users", "user_id", "4001");
		// Start-up saves these four values in separate steps, so the test waits for all of them.
		// The token must differ from the "t4001" set at login, which shows start-up replaced it.
		Idle.until(() -> SharedPreferencesMgr.getString("novice", "").length() > 0
				&& "13900004001".equals(SharedPreferencesMgr.getString("username", ""))
				&& "[2]".equals(SharedPreferencesMgr.getString("tage", ""))
				&& !"t4001".equals(SharedPreferencesMgr.getString("token", "")));
		// The new token is whatever the stub now holds on the user record.
		assertEquals(user.getString("token"), SharedPreferencesMgr.getString("token", ""));
		assertEquals("http://site.example/activity", SharedPreferencesMgr.getString("activity", ""));
		assertEquals("http://site.example/appnew/index", SharedPreferencesMgr.getString("house", ""));
		assertEquals("4001", JPushInterface.alias);
		// Tag "2" is building_id of suite 4011 from HomeData.login. The same building list is
		// stored in preferences as "[2]".
		assertEquals(Collections.singleton("2"), JPushInterface.tags);
		assertNull(ShadowDialog.getLatestDialog());

		// The unlock tab is the one shown right after start-up.
		assertSame(UnLockFragment.class, shown(activity));
		int[] tabs = { R.id.main_dynamic_btn, R.id.main_home_page_btn, R.id.main_manager_btn, R.id.main_unlock_btn };
		Class<?>[] fragments = { DynamicFrament.class, HousFragment.class, ManagerFragment.class, UnLockFragment.class };
		// tabs and fragments are paired by index. Each tap must show exactly its fragment and mark
		// its own button selected.
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertSame(fragments[i], shown(activity));
			assertTrue(activity.findViewById(tabs[i]).isSelected());
		}

		// The badges show on pushes and clear when their tab is tapped.
		View house = activity.findViewById(R.id.house_notice_status), dynamic = activity.findViewById(R.id.dynamic_notice_status);
		// One push per type, each with a JSON extra naming the type. After all three, each of the
		// three badges must be visible.
		for (String type : new String[] { "house", "activity", "order" }) {
			activity.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新")
					.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
		}
		// Broadcast receivers run on the main looper, so it is idled before the badges are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, house.getVisibility());
		assertEquals(View.VISIBLE, dynamic.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bill_notice_status).getVisibility());
		// Tapping the home tab clears only the house badge. The dynamic badge stays until its own
		// tab is tapped.
		activity.findViewById(R.id.main_home_page_btn).performClick();
		assertEquals(View.GONE, house.getVisibility());
		assertEquals(View.VISIBLE, dynamic.getVisibility());
		activity.findViewById(R.id.main_dynamic_btn).performClick();
		assertEquals(View.GONE, dynamic.getVisibility());
	}

	/** An error page, or replies without their payload (a room without its building), on the start's four loads. */
	@Test
	public void startsUpOnRepliesItCannotRead() throws Exception {
		String[] paths = { "/tenant.php/home/Tenant/suite_list", "/api/AppEncryption/version_control", "/tenant.php/home/Tenant/info",
				"/api/AppEncryption/page_url" };
		// A success status with no payload at all.
		Object lacking = new JSONObject().put("status", "success");
		// In round one, all four loads get an HTML error page. In round two, the suite list holds
		// a room with no building_id and the other three replies lack their payload.
		Object[][] rounds = { { "<html>502 Bad Gateway</html>", "<html>502 Bad Gateway</html>", "<html>502 Bad Gateway</html>",
				"<html>502 Bad Gateway</html>" }, { StubServer.ok(new JSONArray().put(new JSONObject().put("suites_id", 4011))), lacking, lacking, lacking } };
		for (Object[] replies : rounds) {
			// A concurrent set, because the route handlers add to it while the test thread polls
			// its size.
			Set<String> asked = ConcurrentHashMap.newKeySet();
			StubServer.Route[] old = new StubServer.Route[paths.length];
			for (int i = 0; i < paths.length; i++) {
				Object reply = replies[i];
				// reply is a fresh local on each pass, so each lambda answers with its own path's
				// reply. old[i] keeps the replaced handler so it can be restored.
				old[i] = StubServer.route(paths[i], r -> {
					asked.add(r.path);
					return reply;
				});
			}
			try {
				MainActivity activity = start();
				// Continues only once each of the four paths has been requested at least once.
				Idle.until(() -> asked.size() == paths.length);
				// Twenty rounds of idle plus 25 ms, about half a second. This gives late replies
				// time to be handled on the main looper, so a failure while reading them would
				// surface before the check.
				for (int i = 0; i < 20; i++) {
					shadowOf(android.os.Looper.getMainLooper()).idle();
					Thread.sleep(25);
				}
				// Despite unreadable replies, the screen still ends up on the default unlock tab.
				assertSame(UnLockFragment.class, shown(activity));
			} finally {
				for (int i = 0; i < paths.length; i++) {
					StubServer.route(paths[i], old[i]);
				}
			}
		}
	}

	@Test
	public void offersANewerVersion() throws Exception {
		// 17 is above the reset value 16, so start-up offers an update that is not forced.
		version("17", "no");
		MainActivity activity = start();
		Idle.until(() -> ShadowDialog.getLatestDialog() instanceof UpDialog && ShadowDialog.getLatestDialog().isShowing());
		UpDialog dialog = (UpDialog) ShadowDialog.getLatestDialog();
		// UpDialog.text is a static field, read directly rather than found through the dialog.
		assertEquals("1. 开门更快更稳定\n2. 修复已知问题", UpDialog.text.getText().toString());
		// The back button of an optional update dismisses the dialog.
		dialog.back.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcesAnUpdate() throws Exception {
		// With force "yes", the back button is hidden and the dialog cannot be cancelled.
		// Confirming starts an ACTION_VIEW of the download link, and the dialog stays open.
		version("17", "yes");
		MainActivity activity = start();
		Idle.until(() -> ShadowDialog.getLatestDialog() instanceof UpDialog && ShadowDialog.getLatestDialog().isShowing());
		UpDialog dialog = (UpDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.back.getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.sure.performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://site.example/download/tenant.apk", download.getDataString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void promptsForNotificationsUntilToldNotTo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With notifications disabled, start-up opens a prompt dialog.
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		start();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.negativeButton).performClick();
		assertFalse(prompt.isShowing());
		// Declining stores isOpen as false.
		assertFalse(SharedPreferencesMgr.getBoolean("isOpen", true));
		// The second start opens no new dialog, so the latest dialog is still the first prompt.
		start();
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}
}

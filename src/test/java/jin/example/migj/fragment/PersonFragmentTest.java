/*
 * These Robolectric tests drive the person tab of MainActivity against StubServer: a user is
 * logged in through ListingTests, the tab button is clicked, and the checks cover the head image,
 * phone text, started intents, toasts, the update dialog and stored preferences. Replies come from
 * worker threads and are posted to the main looper, so each check first waits with Idle.until,
 * idles the looper or calls settle. StubServer routes and state are shared between tests, so every
 * route swap and version change here is put back in a finally block.
 */
package jin.example.migj.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.activity.AccountWebActivity;
import jin.example.migj.activity.ArgreeActivity;
import jin.example.migj.activity.LikeActivity;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.activity.MainActivity;
import jin.example.migj.activity.MaintenanceActivity;
import jin.example.migj.activity.MyReleaseActivity;
import jin.example.migj.activity.MyRentActivity;
import jin.example.migj.activity.MyRoomActivity;
import jin.example.migj.activity.MyShowActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.UpdatePwdActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.UpDialog;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
	private MainActivity home;

	@Test
	public void showsTheUserAndOpensEachRow() throws Exception {
		JSONObject user = ListingTests.login("9110", "13900091010");
		// The picture bytes are stored under h9110.png so that the head image URL set on the next
		// line has something to fetch.
		StubServer.files.put("h9110.png", Files.readAllBytes(Paths.get("src/main/res/drawable/eaxmple_2.png")));
		user.put("info_thumb_url", "https://site.example/uploads/h9110.png");
		home = ListingTests.home();
		home.findViewById(R.id.main_person_btn).performClick();
		// The head image arrives asynchronously, so the wait checks for a BitmapDrawable rather
		// than only for the view.
		Idle.until(() -> home.findViewById(R.id.person_head) != null
				&& ((ImageView) home.findViewById(R.id.person_head)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.person_head)).getDrawable()).getBitmap());
		assertEquals("13900091010", ((TextView) home.findViewById(R.id.person_phone)).getText());

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i], so an
		// added row needs its screen at the same index.
		int[] rows = { R.id.person, R.id.person_release, R.id.person_show, R.id.my_like, R.id.my_maintenance, R.id.my_room,
				R.id.my_rend, R.id.my_upwd, R.id.my_argree };
		Class<?>[] screens = { PersonMageActivity.class, MyReleaseActivity.class, MyShowActivity.class, LikeActivity.class,
				MaintenanceActivity.class, MyRoomActivity.class, MyRentActivity.class, UpdatePwdActivity.class, ArgreeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start only.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void checksTheVersionOpensTheAccountBookAndLogsOut() throws Exception {
		ListingTests.login("9111", "13900091011");
		StubServer.table("suites").put(new JSONObject().put("suites_id", 9111).put("building_id", 2).put("tenant_user_id", "9111"));
		home = ListingTests.home();
		home.findViewById(R.id.main_person_btn).performClick();
		// Idling runs the tab's work queued on the main looper before its rows are clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		home.findViewById(R.id.my_update).performClick();
		// With the version the stub holds unchanged, the app reports that it is already up to
		// date.
		Idle.until(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject version = StubServer.state.getJSONObject("app_version");
		// A higher version number makes the next check offer an update; the finally block puts
		// 1.1.6 back because StubServer.state outlives this test.
		version.put("version_number", "1.1.7");
		try {
			home.findViewById(R.id.my_update).performClick();
			Idle.until(() -> ShadowDialog.getLatestDialog() instanceof UpDialog && ShadowDialog.getLatestDialog().isShowing());
		} finally {
			version.put("version_number", "1.1.6");
		}
		// UpDialog.text is a static view, so the dialog's message is read through the class.
		assertEquals(version.getString("update_main"), UpDialog.text.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.up_dialog_sure).performClick();
		Intent update = shadowOf(home).getNextStartedActivity();
		// Joining action and data into one string lets a single assert report both on failure.
		assertEquals(Intent.ACTION_VIEW + " " + version.getString("url"), update.getAction() + " " + update.getDataString());

		home.findViewById(R.id.my_e).performClick();
		Idle.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent book = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountWebActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("2", book.getStringExtra("type"));
		// The pers extra must be exactly these three fields with a non-empty encryptParameter; the
		// actual value is the failure message.
		assertTrue(book.getStringExtra("pers"), book.getStringExtra("pers").matches("thirdCor=GJZK0001&encryptParameter=[^&]+&userType=1"));

		home.findViewById(R.id.laout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The default "x" differs from the expected "", so the check proves the id was cleared
		// rather than absent.
		assertEquals("", SharedPreferencesMgr.getString("id", "x"));
		assertEquals(0, SharedPreferencesMgr.getInt("IsLogin", 1));
	}

	@Test
	public void aFailedAccountBookRequestLetsTheRowAskAgainAndALateReplyIsDropped() throws Exception {
		ListingTests.login("9112", "13900091012");
		StubServer.table("suites").put(new JSONObject().put("suites_id", 9112).put("building_id", 2).put("tenant_user_id", "9112"));
		home = ListingTests.home();
		home.findViewById(R.id.main_person_btn).performClick();
		shadowOf(getMainLooper()).idle();
		// Path of the account book request, rerouted below.
		String signs = "/tenant.php/home/sign/landlord_get_signs";
		// an error status, an empty body, an error page, a success without its result, a failed request
		StubServer.Route[] replies = { r -> StubServer.fail("暂无签约房东"), r -> "", r -> "<html>502 Bad Gateway</html>",
				r -> new JSONObject().put("status", "success"), r -> { throw new IllegalStateException("502"); } };
		// Each bad reply is served once; the served flag proves that the click reached the server
		// again after the previous failure.
		for (StubServer.Route reply : replies) {
			AtomicBoolean served = new AtomicBoolean();
			// route returns the handler it replaces, which the finally block restores.
			StubServer.Route old = StubServer.route(signs, r -> {
				served.set(true);
				return reply.handle(r);
			});
			try {
				home.findViewById(R.id.my_e).performClick();
				Idle.until(served::get);
				// Waiting only for served is not enough, since the reply still has to reach the
				// main looper and be handled.
				settle();
			} finally {
				StubServer.route(signs, old);
			}
		}
		// With the usual route back, the row must still open the account book after all five
		// failures.
		home.findViewById(R.id.my_e).performClick();
		Idle.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(AccountWebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the version and account book replies come after the tab has gone: nothing is shown or opened
		String version = "/index.php/ver/update_version";
		// The latch holds both replies until the tab is gone; each handler waits at most 5
		// seconds.
		CountDownLatch hold = new CountDownLatch(1);
		AtomicInteger served = new AtomicInteger();
		// Passing null just fetches the current handler; it is replaced right after.
		StubServer.Route oldVersion = StubServer.route(version, null);
		StubServer.Route oldSigns = StubServer.route(signs, null);
		StubServer.route(version, r -> {
			hold.await(5, TimeUnit.SECONDS);
			served.incrementAndGet();
			return oldVersion.handle(r);
		});
		StubServer.route(signs, r -> {
			hold.await(5, TimeUnit.SECONDS);
			served.incrementAndGet();
			return oldSigns.handle(r);
		});
		try {
			home.findViewById(R.id.my_update).performClick();
			home.findViewById(R.id.my_e).performClick();
			// commitNow removes the tab before the replies are released, so they arrive with no
			// tab to act on.
			for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
				if (tab instanceof PersonFragment) {
					home.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
				}
			}
			// Clearing toasts first means any toast counted below came from a late reply.
			ShadowToast.reset();
			hold.countDown();
			// Both handlers count up after the latch opens, so 2 means both replies have been
			// sent.
			Idle.until(() -> served.get() == 2);
			settle();
			assertEquals(0, ShadowToast.shownToastCount());
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			StubServer.route(version, oldVersion);
			StubServer.route(signs, oldSigns);
		}
	}

	/** Lets replies in flight arrive and be handled. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 25 ms sleep and looper idle give replies still in flight about half a
		// second to be posted and run; a single idle could miss them.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
	}
}

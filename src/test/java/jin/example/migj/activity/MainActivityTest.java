/*
 * Checks the main screen after login. It must open on the home page, and each tab must put its own
 * page into fragment_container and mark itself selected. A second test makes the version check
 * reply without its result and checks that no update dialog appears. shown finds the single
 * visible fragment in the container.
 */
package jin.example.migj.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.fragment.BillFragment;
import jin.example.migj.fragment.FoundFragment;
import jin.example.migj.fragment.HomePageFragment;
import jin.example.migj.fragment.PersonFragment;
import jin.example.migj.whilte.UpDialog;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnHomeAndEachTabShowsItsPage() throws Exception {
		ListingTests.login("9101", "13900091001");
		MainActivity activity = ListingTests.home();
		assertEquals(HomePageFragment.class, shown(activity).getClass());
		int[] tabs = { R.id.main_found_btn, R.id.main_release_btn, R.id.main_person_btn, R.id.main_home_page_btn };
		// Tabs and pages pair by index. The order ends on the home tab, so returning to home is
		// also checked.
		Class<?>[] pages = { BillFragment.class, FoundFragment.class, PersonFragment.class, HomePageFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			// The click only commits the fragment switch. Running pending transactions applies it
			// before the page is checked.
			activity.getSupportFragmentManager().executePendingTransactions();
			assertEquals(pages[i], shown(activity).getClass());
			assertTrue(activity.findViewById(tabs[i]).isSelected());
		}
		assertTrue(ListingTests.texts(activity.getWindow().getDecorView()).contains("猜你喜欢"));
	}

	/** The one tab page on screen. */
	private static Fragment shown(MainActivity activity) {
		Fragment shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible() && f.getId() == R.id.fragment_container) {
				// Asserting null before assigning fails if two visible fragments share the
				// container. If none is visible, the result is null.
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void aVersionReplyWithoutItsResultOffersNoUpdate() throws Exception {
		ListingTests.login("9102", "13900091002");
		AtomicBoolean asked = new AtomicBoolean();
		// The version route answers with status "error" and no result, and records that it was
		// asked.
		StubServer.Route old = StubServer.route("/api/ver/index", r -> {
			asked.set(true);
			return new JSONObject().put("status", "error");
		});
		try {
			MainActivity activity = ListingTests.home();
			Idle.until(asked::get);
			// Idling the main looper 20 times, 25 ms apart (about half a second), gives late reply
			// handling a chance to show a dialog before the check.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(25);
				shadowOf(getMainLooper()).idle();
			}
			assertEquals(HomePageFragment.class, shown(activity).getClass());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog instanceof UpDialog);
			}
		} finally {
			StubServer.route("/api/ver/index", old);
		}
	}
}

package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.fragment.BillFragment;
import jin.example.migj.fragment.FoundFragment;
import jin.example.migj.fragment.HomePageFragment;
import jin.example.migj.fragment.PersonFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnHomeAndEachTabShowsItsPage() throws Exception {
		ListingTests.login("9101", "13900091001");
		MainActivity activity = ListingTests.home();
		assertEquals(HomePageFragment.class, shown(activity).getClass());
		int[] tabs = { R.id.main_found_btn, R.id.main_release_btn, R.id.main_person_btn, R.id.main_home_page_btn };
		Class<?>[] pages = { BillFragment.class, FoundFragment.class, PersonFragment.class, HomePageFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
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
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}
}

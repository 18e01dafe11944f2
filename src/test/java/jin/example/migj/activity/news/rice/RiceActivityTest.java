/*
 * Walks RiceActivity's three tabs, menu, orders and addresses, checking which fragment is visible
 * and which tab button is selected after each click. shown returns the first fragment of a given
 * type that is not hidden, or null. list reads a ListView out of a fragment's view. Each click is
 * followed by idling the main looper, so the fragment transaction has run before shown looks. The
 * test also checks that the add-address row and the prerogative button start their screens.
 */
package jin.example.migj.activity.news.rice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.R;
import jin.example.migj.activity.news.fragment.AddressFragment;
import jin.example.migj.activity.news.fragment.MenuFragment;
import jin.example.migj.activity.news.fragment.OrderFragment;
import jin.example.migj.entty.OrderEntty;

@RunWith(RobolectricTestRunner.class)
public class RiceActivityTest {

	/**
	 * Fragments that are added but hidden are skipped. The result is null when no fragment of type
	 * T is visible, which the assertNull checks rely on.
	 */
	private static <T extends Fragment> T shown(RiceActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && !f.isHidden()) {
				return type.cast(f);
			}
		}
		return null;
	}

	private static ListView list(Fragment f, int id) {
		// Throws NullPointerException if the fragment has no view yet.
		return (ListView) f.getView().findViewById(id);
	}

	@Test
	public void tabsSwitchBetweenMenuOrdersAndAddresses() {
		RiceActivity activity = Robolectric.buildActivity(RiceActivity.class).setup().get();
		// The menu tab is shown and selected at start, with ten dishes listed.
		assertEquals(10, list(shown(activity, MenuFragment.class), R.id.menuListView).getCount());
		assertTrue(activity.findViewById(R.id.menu_btn).isSelected());

		activity.findViewById(R.id.order_btn).performClick();
		shadowOf(getMainLooper()).idle();
		// After the switch, the menu fragment must be hidden, not just covered.
		assertNull(shown(activity, MenuFragment.class));
		ListView orders = list(shown(activity, OrderFragment.class), R.id.orderListView);
		assertEquals("担担面 四川味", ((OrderEntty) orders.getItemAtPosition(0)).getOrderName());
		assertTrue(activity.findViewById(R.id.order_btn).isSelected());
		// Only the clicked tab button is selected, so selection moves from menu to orders.
		assertFalse(activity.findViewById(R.id.menu_btn).isSelected());

		activity.findViewById(R.id.address_btn).performClick();
		shadowOf(getMainLooper()).idle();
		AddressFragment addresses = shown(activity, AddressFragment.class);
		assertEquals(4, list(addresses, R.id.addressListView).getCount());
		// The add-address row lives in the fragment's own view, so it is looked up there.
		addresses.getView().findViewById(R.id.addAddressLayout).performClick();
		assertEquals(AddAddressActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.menu_btn).performClick();
		shadowOf(getMainLooper()).idle();
		// Going back to menu hides the address fragment and shows the menu fragment again.
		assertNull(shown(activity, AddressFragment.class));
		assertNotNull(shown(activity, MenuFragment.class));

		activity.findViewById(R.id.prerogative).performClick();
		assertEquals(PrerogativeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Checks that each row of PrerogativeActivity starts its screen, and that the QR popup dims the
 * window. The QR check expects alpha 0.7 while the popup shows and 1 after it is dismissed. The
 * second test builds three screens that share one address layout, one at a time, finds the Back
 * label by its text, and expects each screen to finish.
 */
package jin.example.migj.activity.news.rice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class PrerogativeActivityTest {

	@Test
	public void rowsOpenTheirScreens() {
		PrerogativeActivity activity = Robolectric.buildActivity(PrerogativeActivity.class).setup().get();
		// rows and screens line up by index: clicking rows[i] must start screens[i].
		int[] rows = { R.id.instructionsText, R.id.dinnerButlerLayout, R.id.orderingLayout,
				R.id.dinnerUnsubscribeLayout, R.id.unsubscribeRecordLayout };
		Class<?>[] screens = { InstructionsActivity.class, RiceActivity.class, OrderingActivity.class,
				DinnerUnActivity.class, UnRecordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		activity.findViewById(R.id.qrcodeImg).performClick();
		// The popup is read from the application shadow, the latest one opened.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.001f);
		// Dismissing the popup directly, not through any button, must still bring the window alpha
		// back to 1.
		popup.dismiss();
		assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);
	}

	@Test
	public void backClosesEveryScreenOfTheSharedAddressLayout() {
		Class<?>[] screens = { AddAddressActivity.class, OrderingActivity.class, DinnerButlerActivity.class };
		for (Class<?> screen : screens) {
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			ArrayList<View> back = new ArrayList<View>();
			// Back is the first view whose text matches this label. back.get(0) throws if a
			// screen's layout lacks it.
			activity.getWindow().getDecorView().findViewsWithText(back, "< 新增地址", View.FIND_VIEWS_WITH_TEXT);
			back.get(0).performClick();
			assertTrue(activity.isFinishing());
		}
	}
}

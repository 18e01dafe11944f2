/*
 * Opens the door from the unlock tab of MainActivity, with DoorController's static refuse flag
 * choosing a granted or refused answer. The test waits until the suite list holds one entry, then
 * taps the lock image and reads the status text. It then sets refuse and taps again. Finally it
 * clears the Wi-Fi address and expects an alert dialog instead.
 */
package jin.example.migj.activity.news.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.activity.news.HomeData;
import jin.example.migj.activity.news.MainActivity;
import stub.DoorController;

@RunWith(RobolectricTestRunner.class)
public class UnLockFragmentTest {

	@After
	public void grant() {
		// refuse is static, so it is set back to false after each test, whether the test passed or
		// failed.
		DoorController.refuse = false;
	}

	@Test
	public void opensTheDoorFromTheFirstTab() throws Exception {
		HomeData.login("4003", "4031");
		HomeData.wifi("127.0.0.1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView suites = (ListView) activity.findViewById(R.id.suites_list);
		Idle.until(() -> suites.getAdapter().getCount() == 1);
		TextView status = (TextView) activity.findViewById(R.id.status_text_small);

		activity.findViewById(R.id.lockImg).performClick();
		Idle.until(() -> "开锁成功".equals(status.getText().toString()));
		// Advancing the main looper by 7 seconds must leave the lock image enabled again after a
		// successful opening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(activity.findViewById(R.id.lockImg).isEnabled());
		// With refuse set, the same tap must end in the no-permission status text.
		DoorController.refuse = true;
		activity.findViewById(R.id.lockImg).performClick();
		Idle.until(() -> "开锁失败，没有权限".equals(status.getText().toString()));

		// With no Wi-Fi address, the tap must show an AlertDialog.
		HomeData.wifi(null);
		activity.findViewById(R.id.lockImg).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}

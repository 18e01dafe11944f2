/*
 * Tests door unlocking in UnLockActivity against the stub door controller and stub server, with
 * the phone's Wi-Fi faked through HomeData. The first test unlocks once and checks the
 * controller's open count, the server-side device MAC and the button's cool-down. It then switches
 * the controller to refusing and checks the denial text. The second checks that turning Wi-Fi off
 * brings up a dialog both on open and on each unlock tap. DoorController.refuse is static shared
 * state, so it is reset after every test.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.activity.news.HomeData;
import stub.DoorController;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnLockActivityTest {

	@After
	public void grant() {
		// Put back after each test so a refusing controller does not carry into later tests.
		DoorController.refuse = false;
	}

	@Test
	public void opensTheDoorThroughTheController() throws Exception {
		HomeData.login("4002", "4021");
		// With Wi-Fi on the loopback address, the network label shows that address.
		HomeData.wifi("127.0.0.1");
		UnLockActivity activity = Robolectric.buildActivity(UnLockActivity.class).setup().get();
		ListView suites = (ListView) activity.findViewById(R.id.suites_list);
		Idle.until(() -> suites.getAdapter().getCount() == 1);
		assertEquals("\"悦寓-127.0.0.1\"", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
		TextView status = (TextView) activity.findViewById(R.id.status_text_small), unlock = (TextView) activity.findViewById(R.id.send_unlock_btn);

		// Compared as a difference so opens counted by other tests do not matter.
		int opened = DoorController.opened.get();
		unlock.performClick();
		Idle.until(() -> "开锁成功".equals(status.getText().toString()));
		assertEquals(opened + 1, DoorController.opened.get());
		// the app stops listening once the door has answered
		Idle.until(() -> !listening(DoorController.calledBack));
		// A completed unlock leads the server record for user 4002 to end up holding the
		// controller's MAC.
		Idle.until(() -> DoorController.MAC.equals(StubServer.find("users", "user_id", "4002").optString("device_mac")));
		assertFalse(unlock.isEnabled());
		// The button stays disabled after an unlock and is enabled again within seven seconds of
		// simulated main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(unlock.isEnabled());

		DoorController.refuse = true;
		unlock.performClick();
		Idle.until(() -> "开锁失败，没有权限".equals(status.getText().toString()));
	}

	/**
	 * This is true while something accepts TCP connections on the local port; the probe socket is
	 * closed at once by try-with-resources.
	 */
	static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void asksForWifiWhenOff() throws Exception {
		HomeData.login("4002", "4021");
		// With no Wi-Fi, the dialog shows on open, goes away on its confirm button, and returns on
		// the next unlock tap.
		HomeData.wifi(null);
		UnLockActivity activity = Robolectric.buildActivity(UnLockActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_btn).performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		activity.findViewById(R.id.send_unlock_btn).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}

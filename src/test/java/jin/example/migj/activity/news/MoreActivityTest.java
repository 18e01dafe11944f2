/*
 * Tests the settings screen. The suite row's target depends on two preferences: "complete" leads
 * to a profile prompt or further, and "username_building" chooses phone binding or a popup. In the
 * popup, you can scan or type a suite code. A typed code is checked for blank and length first,
 * then sent to the stub's code_data path. The other rows each open their screen, and logout asks
 * first, then clears login preferences. Each test starts a fresh activity as user 1001.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.MyDialog;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * Rebuilt before every test, so each test starts from a fresh screen.
	 */
	private MoreActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/**
	 * Takes the next started intent off the queue, which a second call will not see again. It
	 * returns the class name without its package, for example "LoginActivity", or null when
	 * nothing was started.
	 */
	private String next() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/**
	 * Opens the suite row's popup window and taps one of its items by id.
	 */
	private void popup(int item) {
		activity.findViewById(R.id.suiteLayout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/**
	 * Clears toasts first so an earlier message cannot satisfy the next check. roomcode is a
	 * static field of MyDialog holding the code input.
	 */
	private void typeCode(String code) {
		ShadowToast.reset();
		MyDialog.roomcode.setText(code);
		ShadowDialog.getLatestDialog().findViewById(R.id.re_next).performClick();
	}

	@Test
	public void bindingASuiteFollowsTheProfileThenTheCode() {
		// "1" means the profile is incomplete. "3" together with username_building "0" leads to
		// phone binding, and "1" opens the popup.
		SharedPreferencesMgr.setString("complete", "1");
		activity.findViewById(R.id.suiteLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请先完善个人信息", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("PersonMageActivity", next());

		SharedPreferencesMgr.setString("complete", "3");
		SharedPreferencesMgr.setString("username_building", "0");
		activity.findViewById(R.id.suiteLayout).performClick();
		assertEquals("PhoneBindingActivity", next());

		SharedPreferencesMgr.setString("username_building", "1");
		popup(R.id.item_popupwindows_sao);
		assertEquals("CaptureActivity", next());
		popup(R.id.item_popupwindows_input);
		// A blank code fails locally, and so does a five-character code. A six-character code goes
		// to the stub.
		typeCode(" ");
		assertEquals("套间码不能为空", ShadowToast.getTextOfLatestToast());
		typeCode("WJ8C5");
		assertEquals("套间码不合法", ShadowToast.getTextOfLatestToast());
		typeCode("ZZ9Q9Q");
		// The six-character code is checked by the server asynchronously, so the test waits for
		// any toast before reading it.
		Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("套间码不合法", ShadowToast.getTextOfLatestToast());
		// Confirms that this code was really sent to the server rather than rejected locally.
		assertEquals("ZZ9Q9Q", StubServer.lastRequest.get("/tenant.php/home/rent/code_data").param("code"));
		typeCode("WJ8C5M");
		// An accepted code opens BindingRoomActivity with the code as "bindingCode", once the
		// reply arrives.
		Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("WJ8C5M", started.getStringExtra("bindingCode"));
		assertTrue(started.getComponent().getClassName().endsWith(".BindingRoomActivity"));
	}

	@Test
	public void rowsOpenTheirScreensAndLogOutAsks() {
		int[] rows = { R.id.modifyLayout, R.id.routerLayout, R.id.restartLayout, R.id.firmwareLayout };
		String opened = "";
		for (int row : rows) {
			activity.findViewById(row).performClick();
			opened += next() + " ";
		}
		// The restart row opens RouterActivity too, as the router row does.
		assertEquals("UpdatePwdActivity RouterActivity RouterActivity RiceActivity ", opened);

		// A nonzero value, so its reset to 0 on logout can be seen.
		SharedPreferencesMgr.setInt("IsLogin", 111);
		activity.findViewById(R.id.signOutBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.negativeButton).performClick();
		// Cancelling the confirm dialog starts nothing.
		assertEquals(null, next());
		activity.findViewById(R.id.signOutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("LoginActivity", next());
		// Logging out sets IsLogin to 0, empties the stored id and finishes the screen after
		// opening login.
		assertEquals(0, SharedPreferencesMgr.getInt("IsLogin", -1));
		assertEquals("", SharedPreferencesMgr.getString("id", null));
		assertTrue(activity.isFinishing());
	}
}

/*
 * Tests the repair order details screen. RepairFixture logs a tenant in and files orders on the
 * stub, and open() waits until the order's suite text shows. The tests cover the photo grid and
 * full-size viewer, changing the appointment and then cancelling, and replies the screen cannot
 * read. openAnswered wraps the stub's details route to rewrite its reply and restores it
 * afterwards. pickATime taps the time row and confirms a picker only when one opens.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.RepairFixture;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.util.HackyViewPager;
import stub.StubServer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class RepairDetailesTest {
	private RepairDetailes activity;

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the screen for one maintenance_id. It waits until the suite line reads "望京悦寓" plus
	 * the suite number, which shows the details reply has been applied.
	 */
	private void open(String id, String suite) {
		activity = Robolectric.buildActivity(RepairDetailes.class, new Intent().putExtra("maintenance_id", id)).setup().get();
		Idle.until(() -> text(R.id.repair_text).equals("望京悦寓" + suite));
	}

	@Test
	public void showsTheOrderAndItsPhotosBig() throws Exception {
		RepairFixture.login("6004", true);
		open(RepairFixture.report("6004", "1", "厨房插座没电"), "6004");
		// Fields are joined with "|" so one assertion shows exactly which value differs.
		assertEquals("待指派|水电|是|2026-04-01|09:00-11:00|厨房插座没电", text(R.id.repairName) + "|" + text(R.id.repairType) + "|"
				+ text(R.id.isCkeckText) + "|" + text(R.id.day_text) + "|" + text(R.id.time_text) + "|" + text(R.id.remarksText));
		GridView grid = (GridView) activity.findViewById(R.id.cGridview);
		// The grid holds two items, and item 1 is an uploaded photo URL.
		assertEquals(2, grid.getAdapter().getCount());
		String photo = (String) grid.getAdapter().getItem(1);
		assertTrue(photo, photo.matches("http://admin\\.rental\\.example/uploads/repair_\\d+_1\\.jpg"));

		// Tapping position 1 must open the viewer at the same index.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The viewer is built from the intent the grid tap queued.
		ShowBigPictrues big = Robolectric.buildActivity(ShowBigPictrues.class, next).setup().get();
		assertEquals(1, ((HackyViewPager) big.findViewById(R.id.viewPager_show_bigPic)).getCurrentItem());
		Fragment page = null;
		// Keeps the fragment whose "url" argument is the tapped photo. The null check matters
		// because the fragment list can hold null entries.
		for (Fragment f : big.getSupportFragmentManager().getFragments()) {
			page = f != null && photo.equals(f.getArguments().getString("url")) ? f : page;
		}
		ImageView image = (ImageView) page.getView().findViewById(R.id.scale_pic_item);
		// the picture comes back from the stand-in's /uploads/
		Idle.until(() -> image.getDrawable() != null);
	}

	@Test
	public void changesTheAppointmentThenCancels() throws Exception {
		RepairFixture.login("6005", true);
		String id = RepairFixture.report("6005", "3", "门锁打不开");
		open(id, "6005");
		activity.findViewById(R.id.dayLayout).performClick();
		// Accepts whatever day the roller offers and records it as the expected appointment day.
		ShadowDialog.getLatestDialog().findViewById(R.id.roll_btn_confirm).performClick();
		String day = text(R.id.day_text);
		activity.findViewById(R.id.timeLayout).performClick();
		// Moves the time picker one slot forward, which the stub's record later shows as
		// 14:00-16:00.
		RepairFixture.pickNext(RepairFixture.popup(R.id.pickerscrlllview));
		RepairFixture.popup(R.id.picker_yes).performClick();
		activity.findViewById(R.id.saveBtn).performClick();
		Idle.until(() -> activity.isFinishing());
		assertEquals("修改预约时间成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SharedPreferencesMgr.getBoolean("isCancleRepairSuccess", false));
		JSONObject order = StubServer.find("repairs", "maintenance_id", id);
		// The stub's order record now holds the chosen day and slot.
		assertEquals(day + " 14:00-16:00", order.getString("appointment") + " " + order.getString("time_point"));

		// Reopening reads the changed appointment back from the stub before the order is
		// cancelled.
		open(id, "6005");
		assertEquals(day + " 14:00-16:00", text(R.id.day_text) + " " + text(R.id.time_text));
		activity.findViewById(R.id.cancleBtn).performClick();
		Idle.until(() -> activity.isFinishing());
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(order.getBoolean("cancelled"));
	}

	/** Opens the order with the stand-in's details reply changed by answer, and lets the reply arrive. */
	private void openAnswered(String id, UnaryOperator<Object> answer) throws Exception {
		String path = "/api/AppEncryption/reservation_deit";
		AtomicBoolean asked = new AtomicBoolean();
		// A one-element array lets the lambda call the replaced handler, which is assigned only
		// after route returns.
		StubServer.Route[] old = new StubServer.Route[1];
		old[0] = StubServer.route(path, r -> {
			// The normal reply is produced first and then passed through answer, so a test can
			// change only part of it.
			Object reply = answer.apply(old[0].handle(r));
			// Set after the reply is built, so the wait below ends once a reply exists.
			asked.set(true);
			return reply;
		});
		try {
			activity = Robolectric.buildActivity(RepairDetailes.class, new Intent().putExtra("maintenance_id", id)).setup().get();
			Idle.until(asked::get);
			// Twenty rounds of idle plus 25 ms give the screen time to apply the reply on the main
			// looper.
			for (int i = 0; i < 20; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
		} finally {
			StubServer.route(path, old[0]);
		}
	}

	/** Taps the time row and, if a slot picker opens, confirms it. */
	private void pickATime() {
		activity.findViewById(R.id.timeLayout).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// With no slots to offer, no picker opens, and there is nothing to confirm.
		if (popup != null && popup.isShowing()) {
			RepairFixture.popup(R.id.picker_yes).performClick();
		}
	}

	@Test
	public void anOrderItCannotReadShowsNothingAndOffersNoSlot() throws Exception {
		RepairFixture.login("6006", true);
		String id = RepairFixture.report("6006", "1", "灯不亮");
		// not the tenant's order: the error reply has no content; then an error page
		for (Object[] order : new Object[][] { { "999999", UnaryOperator.identity() },
				{ id, (UnaryOperator<Object>) reply -> "<html>502 Bad Gateway</html>" } }) {
			openAnswered((String) order[0], (UnaryOperator<Object>) order[1]);
			// In both cases, neither the suite line nor the time shows anything.
			assertEquals("", text(R.id.repair_text) + text(R.id.time_text));
			pickATime();
			assertEquals("", text(R.id.time_text));
		}
		// an order with no slots left to move to keeps its time
		openAnswered(id, reply -> {
			try {
				// The reply is an AES-encrypted JSON string. It is decrypted, its "period" list is
				// emptied and it is encrypted again with StubServer.aes.
				JSONObject shown = new JSONObject(new AESCrypt().decrypt((String) reply));
				shown.getJSONObject("content").put("period", new JSONArray());
				return StubServer.aes(shown);
			} catch (Exception e) {
				// UnaryOperator cannot throw checked exceptions, so any failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		});
		// The order itself still shows in full; only the list of slots to move to is empty.
		assertEquals("望京悦寓6006|09:00-11:00", text(R.id.repair_text) + "|" + text(R.id.time_text));
		pickATime();
		assertEquals("09:00-11:00", text(R.id.time_text));
	}

	@Test
	public void anErrorPageOnChangeOrCancelIsAFailure() throws Exception {
		RepairFixture.login("6007", true);
		open(RepairFixture.report("6007", "2", "网络断了"), "6007");
		// The three arrays are paired by index: the button, the path it calls and the toast it
		// must show on failure.
		int[] buttons = { R.id.saveBtn, R.id.cancleBtn };
		String[] paths = { "/api/AppEncryption/reservation_update", "/api/AppEncryption/reservation_cancel" };
		String[] told = { "修改预约时间失败", "取消订单失败" };
		for (int i = 0; i < buttons.length; i++) {
			StubServer.Route old = StubServer.route(paths[i], r -> "<html>502 Bad Gateway</html>");
			try {
				activity.findViewById(buttons[i]).performClick();
				String toast = told[i];
				Idle.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
				// On failure, the screen stays open so the user can try again.
				assertTrue(!activity.isFinishing());
			} finally {
				StubServer.route(paths[i], old);
			}
		}
	}
}

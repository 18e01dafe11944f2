package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.RepairFixture;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.HackyViewPager;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RepairDetailesTest {
	private RepairDetailes activity;

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void open(String id, String suite) {
		activity = Robolectric.buildActivity(RepairDetailes.class, new Intent().putExtra("maintenance_id", id)).setup().get();
		Idle.until(() -> text(R.id.repair_text).equals("望京悦寓" + suite));
	}

	@Test
	public void showsTheOrderAndItsPhotosBig() throws Exception {
		RepairFixture.login("6004", true);
		open(RepairFixture.report("6004", "1", "厨房插座没电"), "6004");
		assertEquals("待指派|水电|是|2026-04-01|09:00-11:00|厨房插座没电", text(R.id.repairName) + "|" + text(R.id.repairType) + "|"
				+ text(R.id.isCkeckText) + "|" + text(R.id.day_text) + "|" + text(R.id.time_text) + "|" + text(R.id.remarksText));
		GridView grid = (GridView) activity.findViewById(R.id.cGridview);
		assertEquals(2, grid.getAdapter().getCount());
		String photo = (String) grid.getAdapter().getItem(1);
		assertTrue(photo, photo.matches("http://admin\\.rental\\.example/uploads/repair_\\d+_1\\.jpg"));

		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		ShowBigPictrues big = Robolectric.buildActivity(ShowBigPictrues.class, next).setup().get();
		assertEquals(1, ((HackyViewPager) big.findViewById(R.id.viewPager_show_bigPic)).getCurrentItem());
		Fragment page = null;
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
		ShadowDialog.getLatestDialog().findViewById(R.id.roll_btn_confirm).performClick();
		String day = text(R.id.day_text);
		activity.findViewById(R.id.timeLayout).performClick();
		RepairFixture.pickNext(RepairFixture.popup(R.id.pickerscrlllview));
		RepairFixture.popup(R.id.picker_yes).performClick();
		activity.findViewById(R.id.saveBtn).performClick();
		Idle.until(() -> activity.isFinishing());
		assertEquals("修改预约时间成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SharedPreferencesMgr.getBoolean("isCancleRepairSuccess", false));
		JSONObject order = StubServer.find("repairs", "maintenance_id", id);
		assertEquals(day + " 14:00-16:00", order.getString("appointment") + " " + order.getString("time_point"));

		open(id, "6005");
		assertEquals(day + " 14:00-16:00", text(R.id.day_text) + " " + text(R.id.time_text));
		activity.findViewById(R.id.cancleBtn).performClick();
		Idle.until(() -> activity.isFinishing());
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(order.getBoolean("cancelled"));
	}
}

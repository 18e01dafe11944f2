/*
 * Tests the repair-request list. After one request is reported, the list must show exactly that
 * request with its category, time, building, room and status, and its first photo must load.
 * Replies the screen cannot use must leave it on the empty state with the loading dialog closed.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.RepairFixture;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

	@Test
	public void listsMyRequestsWithTheirFirstPhoto() throws Exception {
		RepairFixture.login("6006", true);
		RepairFixture.report("6006", "3", "阳台门关不上");
		MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.maintenance_list);
		Idle.until(() -> list.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row from the adapter, so its fields can
		// be read without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		String shown = "";
		for (int id : new int[] { R.id.content, R.id.maintenance_time, R.id.maintenance_buildname, R.id.maintenance_roomname,
				R.id.repairNameText }) {
			shown += ((TextView) row.findViewById(id)).getText() + "|";
		}
		assertEquals("其他|2026-04-01 09:00-11:00|望京悦寓|6006|待分配|", shown);
		// The photo fills in later than the text, so this waits for the ImageView to receive a
		// drawable.
		Idle.until(() -> ((ImageView) row.findViewById(R.id.repairImg)).getDrawable() != null);
	}

	@Test
	public void aReplyItCannotUseShowsTheEmptyState() throws Exception {
		RepairFixture.login("6007", true);
		String path = "/api/AppEncryption/reservation_recording";
		// The three replies are an HTML page, an empty array and an object with an unknown status.
		// Each must show mymaintenance_one, and the route is restored after each one.
		for (String reply : new String[] { "<html>502 Bad Gateway</html>", "[]", "{\"status\":\"busy\"}" }) {
			StubServer.Route old = StubServer.route(path, r -> reply);
			try {
				MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
				Idle.until(() -> activity.findViewById(R.id.mymaintenance_one).getVisibility() == View.VISIBLE);
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			} finally {
				StubServer.route(path, old);
			}
		}
	}
}

/*
 * Checks that the room list and room details screens show a tenant's suite with its photo. The
 * test seeds the stub server with a user, a suite leased to them, and an image file that the
 * suite's image URL resolves to. It then waits for the row and the details grid cell to load that
 * image asynchronously. The details screen receives the suite through the intent the list row
 * starts. Built with no intent extras, it shows no photos.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.DateUtilsl;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyRoomActivityTest {

	@Test
	public void listsTheSuitesWithAPhotoAndOpensTheirDetails() throws Exception {
		StubServer.start();
		// Serves the bytes of a bundled PNG under the file name that the suite's image URL ends
		// with, so the image loader receives a decodable image.
		StubServer.files.put("t7room.png", Files.readAllBytes(Paths.get("src/main/res/drawable/utilities_take3.png")));
		StubServer.table("users").put(new JSONObject().put("user_id", "7301").put("phone", "13900007301"));
		// Seeded suite whose fields are asserted on the row and the details screen. The lease
		// times are epoch seconds. Building id 1 is what makes the row's building name appear.
		StubServer.table("suites").put(new JSONObject().put("suites_id", 7301).put("building_id", 1).put("suites_number", "0401")
				.put("suites_type", "一室").put("suites_rent", "2800").put("code", "T7MR01").put("tenant_user_id", "7301")
				.put("lease_start_time", 1772294400).put("lease_end_time", 1803744000).put("images", new JSONArray().put(
						new JSONObject().put("id", 9).put("url", "https://site.example/uploads/t7room.png").put("thumb_url", "https://site.example/uploads/t7room.png"))));
		SharedPreferencesMgr.setString("id", "7301");
		MyRoomActivity activity = Robolectric.buildActivity(MyRoomActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.myroom_list);
		Idle.until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("0401 望京悦寓", ((TextView) row.findViewById(R.id.myhome_roomname)).getText() + " "
				+ ((TextView) row.findViewById(R.id.myhome_buildname)).getText());
		// The photo loads asynchronously, so the test waits for a drawable instead of asserting
		// immediately.
		Idle.until(() -> ((ImageView) row.findViewById(R.id.room_img)).getDrawable() != null);

		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		RoomDetailsActivity details = Robolectric.buildActivity(RoomDetailsActivity.class, intent).setup().get();
		// Expected dates are formatted with the same DateUtilsl helper the screen is expected to
		// use, so the assertion holds whatever the test machine's time zone.
		assertEquals("望京悦寓-0401 2800元 " + DateUtilsl.getDateToString(1772294400) + " " + DateUtilsl.getDateToString(1803744000),
				((TextView) details.findViewById(R.id.room_details_num)).getText() + " "
						+ ((TextView) details.findViewById(R.id.room_detaiils_rent)).getText() + " "
						+ ((TextView) details.findViewById(R.id.startTimeText)).getText() + " "
						+ ((TextView) details.findViewById(R.id.endTimeText)).getText());
		GridView photos = (GridView) details.findViewById(R.id.room_detaiils_pic);
		View cell = photos.getAdapter().getView(0, null, photos);
		// The details photo grid loads its cell image asynchronously as well.
		Idle.until(() -> ((ImageView) cell.findViewById(R.id.room_pic_item)).getDrawable() != null);

		// opened without a room: an empty screen, no photos
		RoomDetailsActivity empty = Robolectric.buildActivity(RoomDetailsActivity.class).setup().get();
		// Without intent extras the photo adapter is empty rather than throwing.
		assertEquals(0, ((GridView) empty.findViewById(R.id.room_detaiils_pic)).getAdapter().getCount());
	}
}

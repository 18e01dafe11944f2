/*
 * Tests the repair form end to end against the stub server and a fake media store. The nested
 * provider stands in for the phone's image store: it lists album files and stores inserted images.
 * setUp resets that store before each test and registers it as the image store. One test walks the
 * form's validation steps in order, attaches an album photo through the picker, and checks the
 * stored order and upload. Others cover a tenant with no suite and the order list. The last
 * replaces chosen server routes with unreadable or partial replies through openAnswered and checks
 * the text the form falls back to.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.RepairFixture;
import jin.example.migj.activity.news.PhotoPickerActivity;
import jin.example.migj.activity.news.RepairDetailes;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RepairActivityTest {

	/** The phone's media store: the album's pictures, and the copies the repair form inserts. */
	public static class Album extends ContentProvider {
		/**
		 * Static, so it is shared with the provider instance Robolectric creates; a picture's list
		 * index is its row id in content URIs, and setUp clears the list for each test.
		 */
		static final List<File> pictures = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// There is one DATA column holding the file path. A URI ending in digits returns only
			// that index, so ".../0" gives the album photo; any other URI returns every picture.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (int i = 0; i < pictures.size(); i++) {
				if (!uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == i) {
					cursor.addRow(new Object[] { pictures.get(i).getAbsolutePath() });
				}
			}
			return cursor;
		}

		/** A new picture's bytes go to a file beside the album's (the stream is handed out by the resolver). */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new file sits in the first picture's directory, so this needs the list to be
			// non-empty; setUp guarantees that. Right after setUp the first insert gets id 1.
			File file = new File(pictures.get(0).getParentFile(), "inserted" + System.nanoTime() + ".jpg");
			pictures.add(file);
			Uri added = ContentUris.withAppendedId(uri, pictures.size() - 1);
			// Registering a stream supplier for the new URI makes the resolver's openOutputStream
			// write into the file that was just added.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(added, () -> {
				try {
					return new FileOutputStream(file);
				} catch (IOException e) {
					// The supplier cannot throw a checked exception, so a failure to open the file
					// is rethrown unchecked.
					throw new IllegalStateException(e);
				}
			});
			return added;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	private RepairActivity activity;

	@Before
	public void setUp() throws Exception {
		// Each test starts with exactly one album JPEG. Registering under the "media" authority,
		// which MediaStore uses, routes the form's image queries and inserts to Album.
		StubServer.start();
		Album.pictures.clear();
		File photo = File.createTempFile("album", ".jpg");
		Files.write(photo.toPath(), RepairFixture.jpeg());
		Album.pictures.add(photo);
		Robolectric.setupContentProvider(Album.class, "media");
	}

	/**
	 * withSuite decides whether the fixture gives the user a suite; the form is built only after
	 * login so it loads that user's data.
	 */
	private void open(String userId, boolean withSuite) throws Exception {
		RepairFixture.login(userId, withSuite);
		activity = Robolectric.buildActivity(RepairActivity.class).setup().get();
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * Each call taps submit once and checks the latest toast, so consecutive calls prove the order
	 * in which the form validates.
	 */
	private void submitShows(String message) {
		activity.findViewById(R.id.repair_sure).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsAFaultWithAPhotoFromTheAlbum() throws Exception {
		open("6001", true);
		Idle.until(() -> "望京悦寓——6001".equals(text(R.id.repair_text).getText().toString()));
		activity.findViewById(R.id.repair_text).performClick();
		// Confirming the suite picker without moving it keeps the preselected suite.
		RepairFixture.popup(R.id.picker_yes).performClick();
		assertEquals("望京悦寓——6001", text(R.id.repair_text).getText().toString());

		// The toasts appear in this order: type, date, time, description, photo. Each step is
		// filled only after its toast has been seen.
		submitShows("请选择报修类型");
		activity.findViewById(R.id.repair_waterche).performClick();
		submitShows("请选择选择日期");
		activity.findViewById(R.id.dayLayout).performClick();
		// The date dialog's default is accepted, so only its yyyy-MM-dd shape is checked; the
		// value is reused when the stored order is compared.
		ShadowDialog.getLatestDialog().findViewById(R.id.roll_btn_confirm).performClick();
		String day = text(R.id.day_text).getText().toString();
		assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));
		submitShows("请选择选择时间");
		// the slots come with the form; the picker opens once they are there
		Idle.until(() -> {
			// The tap is repeated on every poll because the time picker opens only once the slots
			// have loaded with the form.
			activity.findViewById(R.id.timeLayout).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
		});
		// Moving the wheel one step and confirming selects the 14:00-16:00 slot.
		RepairFixture.pickNext(RepairFixture.popup(R.id.pickerscrlllview));
		RepairFixture.popup(R.id.picker_yes).performClick();
		assertEquals("14:00-16:00", text(R.id.time_text).getText().toString());
		activity.findViewById(R.id.binding_frist).performClick();
		submitShows("内容描述不能为空");
		((EditText) activity.findViewById(R.id.repair_edit)).setText("卫生间水龙头漏水");
		submitShows("报修图不能为空");

		// the add tile, then the camera, cancelled: nothing starts after it
		GridView grid = (GridView) activity.findViewById(R.id.cGridview);
		// Position 0 of the grid is the add tile; the camera request started from it is answered
		// with a cancel.
		grid.getAdapter().getView(0, null, grid).performClick();
		RepairFixture.popup(R.id.item_popupwindows_camera).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());

		// the add tile, then the album: the picker lists the phone's pictures, one is checked and handed back
		grid.getAdapter().getView(0, null, grid).performClick();
		RepairFixture.popup(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
		GridView photos = (GridView) picker.findViewById(R.id.photo_gridview);
		// Clicking position 0 checks the single album picture, and the commit label counts it as
		// one of three.
		photos.performItemClick(null, 0, 0);
		assertEquals("完成(1/3)", ((TextView) picker.findViewById(R.id.commit)).getText().toString());
		picker.findViewById(R.id.commit).performClick();
		// The picker's own result intent is relayed to the form, leaving two grid items after one
		// photo.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());

		activity.findViewById(R.id.repair_sure).performClick();
		Idle.until(() -> activity.isFinishing());
		assertEquals("故障申报成功!", ShadowToast.getTextOfLatestToast());
		org.json.JSONArray orders = StubServer.table("repairs");
		// The newest row of the repairs table is the order this submit created.
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		assertEquals("6001", order.getString("user_id"));
		assertEquals("1|卫生间水龙头漏水|" + day + "|14:00-16:00|1", order.getString("type") + "|" + order.getString("details")
				+ "|" + order.getString("appointment") + "|" + order.getString("time_point") + "|" + order.getString("is_enter"));
		String photo = order.getJSONArray("images").getString(0);
		// Image paths carry an "/uploads/" prefix that the stub's file keys lack; the stored
		// upload must not be empty.
		assertTrue(StubServer.files.get(photo.substring("/uploads/".length())).length > 0);
	}

	@Test
	public void aTenantWithoutASuiteIsTold() throws Exception {
		// A user without a suite gets the no-data text, and submitting then fails on the suite
		// check.
		open("6002", false);
		Idle.until(() -> "暂无数据".equals(text(R.id.repair_text).getText().toString()));
		submitShows("套间类型不能为空");
	}

	@Test
	public void listsMyOrdersAndOpensOne() throws Exception {
		RepairFixture.login("6003", true);
		// The order is created on the server before the form opens, so the order tab lists exactly
		// it, and its id must reach RepairDetailes.
		String id = RepairFixture.report("6003", "2", "路由器没有信号");
		open("6003", true);
		activity.findViewById(R.id.orderLayout).performClick();
		Idle.until(() -> activity.findViewById(R.id.orderListView) != null
				&& ((ListView) activity.findViewById(R.id.orderListView)).getAdapter().getCount() == 1);
		ListView list = (ListView) activity.findViewById(R.id.orderListView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("网络|2026-04-01 09:00-11:00|望京悦寓6003|路由器没有信号|待分配",
				((TextView) row.findViewById(R.id.repairTpyeText)).getText() + "|" + ((TextView) row.findViewById(R.id.timeText)).getText()
						+ "|" + ((TextView) row.findViewById(R.id.titleText)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.contentText)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.repairName)).getText());
		list.performItemClick(row, 0, 0);
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RepairDetailes.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("maintenance_id"));
	}

	/** Opens the form and then the order tab with these paths answered so, and lets the replies arrive. */
	private void openAnswered(String[] paths, Object[] replies) throws Exception {
		// A concurrent set is used because route handlers run on the stub server's threads.
		Set<String> asked = ConcurrentHashMap.newKeySet();
		StubServer.Route[] old = new StubServer.Route[paths.length];
		for (int i = 0; i < paths.length; i++) {
			Object reply = replies[i];
			// Each route's previous handler is kept and put back in finally, so later calls and
			// tests see the default replies.
			old[i] = StubServer.route(paths[i], r -> {
				asked.add(r.path);
				return reply;
			});
		}
		try {
			open("6008", true);
			activity.findViewById(R.id.orderLayout).performClick();
			// Once every replaced path has been asked, twenty rounds of idling with 25 ms sleeps,
			// about half a second, let replies already sent reach the UI.
			Idle.until(() -> asked.size() == paths.length);
			for (int i = 0; i < 20; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
		} finally {
			for (int i = 0; i < paths.length; i++) {
				StubServer.route(paths[i], old[i]);
			}
		}
	}

	@Test
	public void opensOnRepliesItCannotRead() throws Exception {
		// This runs in three rounds. First, error pages on all three paths leave the default
		// label. Next, a suite without a building name plus a slot reply without content gives
		// "——6008". Last, only an empty slot list is replaced, so the default suite reply restores
		// the building name.
		String rooms = "/tenant.php/home/Tenant/suite_list", slots = "/api/AppEncryption/reservation_info";
		String page = "<html>502 Bad Gateway</html>";
		openAnswered(new String[] { rooms, slots, "/api/AppEncryption/reservation_list" }, new Object[] { page, page, page });
		assertEquals("选择套间", text(R.id.repair_text).getText().toString());
		// a room without its building, slots without content, then an empty slot list
		openAnswered(new String[] { rooms, slots }, new Object[] {
				StubServer.ok(new JSONArray().put(new JSONObject().put("suites_id", "6008").put("suites_number", "6008"))),
				new JSONObject().put("status", "success") });
		assertEquals("——6008", text(R.id.repair_text).getText().toString());
		openAnswered(new String[] { slots },
				new Object[] { StubServer.aes(new JSONObject().put("status", "success").put("content", new JSONObject().put("period", new JSONArray()))) });
		assertEquals("望京悦寓——6008", text(R.id.repair_text).getText().toString());
		activity.findViewById(R.id.timeLayout).performClick();
		// With an empty period list the time picker changes nothing and the default label stays.
		assertEquals("选择时间", text(R.id.time_text).getText().toString());
	}
}

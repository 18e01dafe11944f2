/*
 * Runs one listing from an empty release form through to where it shows up, against the stub
 * server. Each save before the form is complete is checked for the toast it raises. The category
 * comes back from TypeActivity as a result, and a temp photo comes back through the picker's
 * result intent. After the final save, the test checks the stored product row and the uploaded
 * bytes. It then expects the same listing in MyReleaseActivity and in the fourth category tab on
 * the home screen, so those checks depend on the publish having reached the stub server.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.activity.news.PhotoPickerActivity;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {

	@Test
	public void publishesAListingThatShowsInMyReleasesAndItsCategory() throws Exception {
		// User 9109 with this phone number; the stored row's user_id and username compared below
		// come from these two values.
		ListingTests.login("9109", "13900091009");
		ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
		// Saving with nothing filled must complain about the category first, so the form checks
		// category before title.
		activity.findViewById(R.id.release_save).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());

		// the category, chosen on TypeActivity
		activity.findViewById(R.id.release_stpy).performClick();
		// The category row starts TypeActivity for a result; Robolectric does not run it, so the
		// test builds it from the captured intent.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TypeActivity.class.getName(), pick.getComponent().getClassName());
		TypeActivity type = Robolectric.buildActivity(TypeActivity.class, pick).setup().get();
		type.findViewById(R.id.type_phone).performClick();
		// Choosing the phone category finishes TypeActivity, and only its result code is relayed
		// back with a null data intent, so the form has to take the category from the code alone.
		assertEquals(true, type.isFinishing());
		shadowOf(activity).receiveResult(pick, shadowOf(type).getResultCode(), null);
		assertEquals("手机数码", ((TextView) activity.findViewById(R.id.release_stpy_text)).getText());
		activity.findViewById(R.id.release_save).performClick();
		// With a category set, the next missing field reported is the title.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		// a photo from the picker
		File photo = File.createTempFile("release", ".png");
		photo.deleteOnExit();
		Files.copy(Paths.get("src/main/res/drawable/eaxmple_2.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		activity.findViewById(R.id.release_img).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
		// The picker hands back its paths under "picker_result"; after one photo the photo layout
		// holds two children.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("picker_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.release_lay)).getChildCount());

		((EditText) activity.findViewById(R.id.release_title)).setText("测试游戏机");
		((EditText) activity.findViewById(R.id.release_money)).setText("650");
		((EditText) activity.findViewById(R.id.release_pro)).setText("带两个手柄");
		activity.findViewById(R.id.release_save).performClick();
		// Publishing is asynchronous, so the stub server is read only once the form has finished.
		Idle.until(activity::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject row = StubServer.find("products", "name", "测试游戏机");
		// The fields are joined into one string so a mismatch shows all of them; the phone
		// category arrives as type 3.
		assertEquals("9109 3 650 带两个手柄 13900091009", row.getString("user_id") + " " + row.getInt("type") + " "
				+ row.getString("price") + " " + row.getString("descs") + " " + row.getString("username"));
		// The first photos entry is the key under which the stub stored the upload, and its bytes
		// must equal the temp file's.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), StubServer.files.get(row.getJSONArray("photos").getString(0)));

		MyReleaseActivity mine = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.release_list);
		// The list loads asynchronously; user 9109 has exactly this one listing.
		Idle.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("测试游戏机", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_name)).getText());

		MainActivity home = ListingTests.home();
		home.findViewById(R.id.main_release_btn).performClick();
		// The main looper is drained so the release button's effect is applied before the tab is
		// tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home.findViewById(R.id.text4).performClick();
		// found_list4 can be absent until the tab is built, so the null check must come before the
		// adapter is read.
		Idle.until(() -> home.findViewById(R.id.found_list4) != null
				&& ((PullToRefreshListView) home.findViewById(R.id.found_list4)).getRefreshableView().getAdapter().getCount() > 0);
		ListView phones = ((PullToRefreshListView) home.findViewById(R.id.found_list4)).getRefreshableView();
		assertEquals("测试游戏机", ((TextView) phones.getAdapter().getView(0, null, phones).findViewById(R.id.adapter_name)).getText());
	}
}

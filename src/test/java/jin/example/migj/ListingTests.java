package jin.example.migj;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;

import jin.example.migj.activity.MainActivity;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

/** What the tests of the older home and the listings share: a logged-in user of their own, the host, a pull. */
public final class ListingTests {
	private ListingTests() {
	}

	/** A user row of the test's own (complete profile, phone bound), logged in on the phone. */
	public static JSONObject login(String id, String phone) throws Exception {
		StubServer.start();
		JSONObject user = StubServer.find("users", "user_id", id);
		if (user == null) {
			user = new JSONObject().put("user_id", id).put("phone", phone).put("password", "abc123").put("token", "t" + id)
					.put("name", "测试" + id).put("paperwork", "110105199001010011");
			StubServer.table("users").put(user);
		}
		SharedPreferencesMgr.setString("id", id);
		SharedPreferencesMgr.setString("token", user.getString("token"));
		SharedPreferencesMgr.setString("loginType", "1");
		SharedPreferencesMgr.setString("username", phone);
		return user;
	}

	/** A released listing of the owner's, with one photo the stand-in serves (if photo is given), as the lists send it. */
	public static RandEntty listing(String id, String owner, int type, String name, String photo) throws Exception {
		JSONArray photos = new JSONArray();
		if (photo != null) {
			StubServer.files.put(photo, Files.readAllBytes(Paths.get("src/main/res/drawable/eaxmple_2.png")));
			photos.put(photo);
		}
		StubServer.table("products").put(new JSONObject().put("id", id).put("user_id", owner).put("username", "1390000" + owner)
				.put("type", type).put("name", name).put("price", "99").put("descs", "测试用的" + name)
				.put("addtime", "2025-06-01 12:00:00").put("photos", photos).put("released", "1").put("hidden_by", new JSONArray()));
		RandEntty entty = new RandEntty();
		entty.randId = id;
		entty.name = name;
		entty.price = "99";
		entty.descs = "测试用的" + name;
		entty.addtime = "2025-06-01 12:00:00";
		entty.url = photo == null ? null : "https://site.example/uploads/" + photo;
		return entty;
	}

	/** The older home, once its profile request has been answered. */
	public static MainActivity home() {
		MainActivity.isOne = 0;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Idle.until(() -> MainActivity.isOne == 1);
		return activity;
	}

	/** A finger pulling the list down from its top (up = false) or up from its bottom (up = true), then letting go. */
	public static void pull(PullToRefreshListView list, boolean up) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getRefreshableView().setSelection(up ? list.getRefreshableView().getCount() - 1 : 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		float y = up ? 700 : 100;
		float to = up ? y - 600 : y + 600;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y + (to - y) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, to, 0));
	}

	/** The texts a user sees under the view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}

package jin.example.migj;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import jin.example.migj.http.SharedPreferencesMgr;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.StubServer;

/** The repair tests' tenants: each test logs in as its own user, who rents suite <user id> in 望京悦寓. */
public final class RepairFixture {
	private RepairFixture() {
	}

	/** Starts the stand-in, makes the user (with a suite unless told not) and stores its id and token as a login does. */
	public static void login(String userId, boolean withSuite) throws Exception {
		StubServer.start();
		if (StubServer.find("users", "user_id", userId) == null) {
			StubServer.table("users").put(new JSONObject().put("user_id", userId).put("phone", "1390000" + userId).put("token", "t" + userId));
			if (withSuite) {
				StubServer.table("suites").put(new JSONObject().put("suites_id", userId).put("building_id", 1)
						.put("suites_number", userId).put("tenant_user_id", userId));
			}
		}
		SharedPreferencesMgr.setString("id", userId);
		SharedPreferencesMgr.setString("token", "t" + userId);
	}

	/** A small real JPEG picture. */
	public static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Reports a fault for the user's suite as the repair form sends it, with two photos; gives the order's id. */
	public static String report(String userId, String type, String details) throws Exception {
		MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("user_id", userId)
				.addFormDataPart("token", "t" + userId).addFormDataPart("suites_id", userId).addFormDataPart("type", type)
				.addFormDataPart("details", details).addFormDataPart("appointment", "2026-04-01")
				.addFormDataPart("time_point", "09:00-11:00").addFormDataPart("is_enter", "1");
		for (int i = 0; i < 2; i++) {
			form.addFormDataPart("images[" + i + "]", i + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg()));
		}
		Request request = new Request.Builder().url("https://admin.rental.example/api/Maintenance/reservation_add").post(form.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			if (!response.body().string().contains("success")) {
				throw new AssertionError("not reported");
			}
		}
		org.json.JSONArray orders = StubServer.table("repairs");
		return orders.getJSONObject(orders.length() - 1).getString("maintenance_id");
	}

	/** A view of the popup window shown last (the pickers, the photo choices). */
	public static View popup(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	/** Drags a PickerScrollView up by one item, as a finger picks the next entry. */
	public static void pickNext(View picker) {
		long t = SystemClock.uptimeMillis();
		float step = 40 * picker.getResources().getDisplayMetrics().scaledDensity;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - step, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - step, 0));
	}
}

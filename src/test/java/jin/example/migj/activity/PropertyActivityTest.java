/*
 * Checks the property notice list and its two detail screens. setUp logs in user 8101 on the stub
 * server. open builds a fresh list screen and waits for the three seeded notices. row renders one
 * adapter row as text so the unread marks can be compared before and after. Opening a property
 * notice and a system notice from the first list must clear their marks in a second list. Each of
 * the three screens must show the same network toast when its endpoint returns an error page.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PropertyActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.table("users").put(new JSONObject().put("user_id", "8101").put("token", "t8101"));
		SharedPreferencesMgr.setString("id", "8101");
		SharedPreferencesMgr.setString("token", "t8101");
	}

	/** Row texts: style, title, date, and whether the unread mark shows. */
	private static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.property_notice_style)).getText() + " "
				+ ((TextView) row.findViewById(R.id.property_mesage_tetle)).getText() + " "
				+ ((TextView) row.findViewById(R.id.property_time)).getText().toString().trim()
				+ (row.findViewById(R.id.property_notice_status).getVisibility() == View.VISIBLE ? " 未读" : "");
	}

	/**
	 * Each call builds a new PropertyActivity, so the second call in the test sees read states
	 * freshly loaded from the server.
	 */
	private static ListView open() {
		ListView list = (ListView) Robolectric.buildActivity(PropertyActivity.class).setup().get().findViewById(R.id.property_list);
		Idle.until(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	@Test
	public void openingANoticeShowsItAndMarksItRead() {
		ListView list = open();
		// All three notices start unread.
		assertEquals("物管 停水通知 03-02 未读|物管 电梯年检 03-06 未读|系统 新版本上线 02-20 未读",
				row(list, 0) + "|" + row(list, 1) + "|" + row(list, 2));

		list.performItemClick(null, 0, 0);
		// The list was inflated in the activity, so its context is that activity and holds the
		// started intent.
		Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		PropertyDateilActivity detail = Robolectric.buildActivity(PropertyDateilActivity.class, intent).setup().get();
		TextView body = (TextView) detail.findViewById(R.id.property_de_mesage);
		// The body arrives asynchronously; its text appearing marks the details as loaded.
		Idle.until(() -> body.getText().toString().contains("停水"));
		assertEquals("停水通知 2026-03-02 09:30:00", ((TextView) detail.findViewById(R.id.property_de_type)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.property_de_time)).getText());

		// Position 2 is the system notice, which opens SystemDateilActivity rather than the
		// property detail screen.
		list.performItemClick(null, 2, 2);
		intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		SystemDateilActivity system = Robolectric.buildActivity(SystemDateilActivity.class, intent).setup().get();
		TextView style = (TextView) system.findViewById(R.id.system_de_style);
		Idle.until(() -> style.getText().length() > 0);
		assertEquals("版本更新 新版本上线", style.getText() + " " + ((TextView) system.findViewById(R.id.system_de_type)).getText());

		list = open();
		// After reopening, only the untouched notice at position 1 keeps its unread mark, so
		// viewing either detail screen marks that notice read on the server.
		assertEquals("物管 停水通知 03-02|物管 电梯年检 03-06 未读|系统 新版本上线 02-20",
				row(list, 0) + "|" + row(list, 1) + "|" + row(list, 2));
	}

	@Test
	public void anErrorPageIsReportedOnEachNoticeScreen() {
		errorPage("/tenant.php/home/tenant/notice_list", PropertyActivity.class);
		errorPage("/tenant.php/home/Tenant/notice_detail", PropertyDateilActivity.class);
		errorPage("/tenant.php/home/tenant/system_notice_details", SystemDateilActivity.class);
	}

	/** Answers the path with an error page while the screen opens, and waits for the screen's network toast. */
	private static void errorPage(String path, Class<? extends Activity> screen) {
		StubServer.Route old = StubServer.route(path, r -> "<html>502 Bad Gateway</html>");
		try {
			ShadowToast.reset();
			// The same intent with messageId "1" is used for all three screens, so each detail
			// screen has an id to request.
			Robolectric.buildActivity(screen, new Intent().putExtra("messageId", "1")).setup();
			Idle.until(() -> "网路访问超时，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.route(path, old);
		}
	}
}

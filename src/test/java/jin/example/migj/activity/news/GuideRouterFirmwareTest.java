/*
 * Covers three screens. The guide screen loads the "novice" URL from preferences into its WebView,
 * and its back handler closes it. The router screen reads version strings from the device stub,
 * which it reaches through the Wi-Fi gateway set by HomeData.wifi. It restarts that device, or
 * reports a connection failure when the gateway is another address. The firmware screen only has
 * to show its titled page.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.DoorController;

@RunWith(RobolectricTestRunner.class)
public class GuideRouterFirmwareTest {

	/**
	 * Reads a TextView's current text by id; the cast fails if the id names another kind of view.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void guideShowsTheNovicePage() throws Exception {
		HomeData.login("4001", "4011");
		// The guide takes its URL from this preference, so it is set before the activity is built.
		SharedPreferencesMgr.setString("novice", "http://site.example/novice");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals("http://site.example/novice", shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("新手引导", text(guide, R.id.title));
		// Called with a null view, the way a layout click handler would be called without a real
		// click.
		guide.onBack(null);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void routerShowsItsVersionsAndRestarts() throws Exception {
		HomeData.login("4001", "4011");
		HomeData.wifi("127.0.0.1");
		RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
		// The version reply arrives asynchronously, so the test waits until router4 is filled
		// before checking the other four fields.
		Idle.until(() -> text(router, R.id.router4).equals("3.2.5"));
		assertEquals("1.0.3 2.1.0 2.1.1 1.1.6", text(router, R.id.router1) + " " + text(router, R.id.router2) + " "
				+ text(router, R.id.router3) + " " + text(router, R.id.versionName));

		// The restart counter is shared across tests, so the check compares against its value just
		// before this restart.
		int restarts = DoorController.restarts.get();
		router.onRestartRouter(null);
		Idle.until(() -> "路由正在重启，请稍等！".equals(ShadowToast.getTextOfLatestToast()));
		Idle.until(() -> DoorController.restarts.get() == restarts + 1);

		HomeData.wifi("127.0.0.2");
		router.onRestartRouter(null);
		Idle.until(() -> "连接失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firmwareShowsItsPage() {
		FirmwareActivity firmware = Robolectric.buildActivity(FirmwareActivity.class).setup().get();
		ArrayList<View> title = new ArrayList<View>();
		// The title is found by its visible text, and the test passes only if the first match is
		// actually on screen.
		firmware.getWindow().getDecorView().findViewsWithText(title, "固件升级", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(title.get(0).isShown());
	}
}

/*
 * Drives the main screen's two web tabs, and the detail screens they open, under Robolectric.
 * setUp logs in and builds MainActivity, then waits for the "house" preference to hold a value
 * before any test runs. tab clicks a bottom button and returns the shadow of the visible
 * fragment's WebView. follow hands a URL to that WebView's client and returns the screen it
 * started. share works the share popup and checks the window dimming. Each tab test chains these
 * helpers and then checks that Back steps through page history before it leaves.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
	/**
	 * setUp builds a new activity for each test, and every helper and test reads it from here.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		HomeData.login("4001", "4011");
		HomeData.wifi(null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tests start only once the "house" preference is non-empty, so the tabs see whatever
		// login stored there.
		Idle.until(() -> SharedPreferencesMgr.getString("house", "").length() > 0);
	}

	/** Opens a tab and answers its WebView's shadow. */
	private ShadowWebView tab(int button) {
		activity.findViewById(button).performClick();
		// performClick only queues the fragment change. Idling the main looper runs that change,
		// so the new tab's view exists before the search below.
		shadowOf(Looper.getMainLooper()).idle();
		// The first fragment that is not hidden counts as the shown tab. If every fragment is
		// hidden, the AssertionError below fails the test.
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return shadowOf((WebView) f.getView().findViewById(R.id.webview));
			}
		}
		throw new AssertionError();
	}

	/** A tapped link: the page's link goes to the tab's WebViewClient. */
	private Intent follow(ShadowWebView page, String url) {
		// A true return means the client took the link itself. The next checks then expect the URL
		// stored under "url" and a new screen started.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, url));
		assertEquals(url, SharedPreferencesMgr.getString("url", ""));
		// getNextStartedActivity removes the intent it returns, so a later call sees only the next
		// one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Returns the first view under the decor whose text or content description, as how selects,
	 * matches label. found.get(0) throws IndexOutOfBoundsException when nothing matches.
	 */
	private static View labelled(Activity host, String label, int how) {
		ArrayList<View> found = new ArrayList<View>();
		host.getWindow().getDecorView().findViewsWithText(found, label, how);
		return found.get(0);
	}

	/** Share: the popup dims the page, 微信好友 hands the page to the WeChat stand-in, 取消 closes it. */
	private static void share(Activity host, View button) {
		button.performClick();
		// The popup is read from the application shadow, not from host, so one helper serves both
		// the main screen and the detail screens.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// While the popup shows, the window alpha is 0.7, checked with a 0.001 tolerance. After
		// cancel it must be back to 1.
		assertEquals(0.7f, host.getWindow().getAttributes().alpha, 0.001f);
		popup.getContentView().findViewById(R.id.weixf).performClick();
		popup.getContentView().findViewById(R.id.weixq).performClick();
		popup.getContentView().findViewById(R.id.cancle).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1f, host.getWindow().getAttributes().alpha, 0.001f);
	}

	@Test
	public void activitiesTab() {
		ShadowWebView page = tab(R.id.main_dynamic_btn);
		assertEquals("http://site.example/activity", page.getLastLoadedUrl());
		Intent open = follow(page, "http://site.example/activity/7");
		assertEquals(DynamicWebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://site.example/activity/7", open.getStringExtra("url"));
		share(activity, activity.findViewById(R.id.shareIMg));

		// Back goes back in the page first, then leaves.
		page.setCanGoBack(true);
		activity.onBackPressed();
		// With history available, the first Back calls goBack exactly once and keeps the activity
		// open. With no history, the second Back finishes it.
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		page.setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void housesTab() {
		ShadowWebView page = tab(R.id.main_home_page_btn);
		assertEquals("http://site.example/appnew/index", page.getLastLoadedUrl());
		Intent open = follow(page, "http://site.example/appnew/house/12");
		assertEquals(HouseWebViewActivity.class.getName(), open.getComponent().getClassName());
		share(activity, activity.findViewById(R.id.shareIMg));

		page.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, page.getGoBackInvocations());

		// weiText copies 13800000000 to the clipboard and shows a toast. phoneText opens the
		// dialer with the same number as a tel: URI.
		activity.findViewById(R.id.weiText).performClick();
		assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800000000", clip.getText().toString());
		activity.findViewById(R.id.phoneText).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());
	}

	@Test
	public void pagesOpenedFromTheTabs() {
		// Both detail screens are built directly with only a url extra, so each screen's first
		// load must be that extra.
		for (Class<? extends Activity> screen : new Class[] { HouseWebViewActivity.class, DynamicWebViewActivity.class }) {
			Intent intent = new Intent().putExtra("url", "http://site.example/appnew/house/12");
			Activity page = Robolectric.buildActivity(screen, intent).setup().get();
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertEquals("http://site.example/appnew/house/12", shadowOf(web).getLastLoadedUrl());
			// The expected title depends on which of the two screens the loop is on.
			assertEquals(screen == HouseWebViewActivity.class ? "房源详情" : "活动详情",
					((TextView) page.findViewById(R.id.title)).getText().toString());
			// a link tapped in the page opens in this WebView
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://site.example/appnew/house/13"));
			assertEquals("http://site.example/appnew/house/13", shadowOf(web).getLastLoadedUrl());
			// Share is found by its content description and Back by its text, through labelled.
			// The Back tap must finish the screen.
			share(page, labelled(page, "分享", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
			labelled(page, "< 返回", View.FIND_VIEWS_WITH_TEXT).performClick();
			assertTrue(page.isFinishing());
		}
	}
}

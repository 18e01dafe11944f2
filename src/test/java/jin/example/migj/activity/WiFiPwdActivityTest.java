/*
 * Tests the Wi-Fi password list against the stub server, with the user chosen through the stored
 * "id" preference. The first test finds suite 1201's row, checks its building, network name and
 * password, and checks that tapping it copies the password to the clipboard. It then checks that a
 * user with no suites gets the empty view. The second replaces the Wi-Fi route with a reply whose
 * second entry is blank. It checks that a recycled row is fully overwritten and that copying
 * copies the blank password.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class WiFiPwdActivityTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEachSuitesNetworkAndCopiesItsPassword() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		WiFiPwdActivity activity = Robolectric.buildActivity(WiFiPwdActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.wifiList);
		Idle.until(() -> list.getAdapter().getCount() > 0);
		View row = null;
		// Every row is drawn and the last one whose suite reads "1201" is kept; row stays null if
		// none matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View each = list.getAdapter().getView(i, null, list);
			row = text(each, R.id.suiteText).equals("1201") ? each : row;
		}
		assertEquals("望京悦寓 WJ-A-1201 wj1201home", text(row, R.id.housesText) + " " + text(row, R.id.wifiName) + " " + text(row, R.id.wifiPwd));
		row.findViewById(R.id.pwdLayout).performClick();
		assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		assertEquals("wj1201home", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// A user added without suites gets no entries, so the empty image must become visible.
		StubServer.table("users").put(new JSONObject().put("user_id", "7401").put("phone", "13900007401"));
		SharedPreferencesMgr.setString("id", "7401");
		WiFiPwdActivity none = Robolectric.buildActivity(WiFiPwdActivity.class).setup().get();
		Idle.until(() -> none.findViewById(R.id.emptyImg).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNetworkWithoutAPasswordShowsAndCopiesNoOtherOnes() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		String path = "/tenant.php/home/wifiInfo/index";
		// The reply is AES-wrapped like the real one, with a full entry followed by one whose
		// fields are all empty strings.
		StubServer.Route old = StubServer.route(path, r -> StubServer.aes(StubServer.ok(new JSONArray()
				.put(new JSONObject().put("building_name", "望京悦寓").put("suites_number", "1201").put("ssid", "WJ-A-1201").put("key", "wj1201home"))
				.put(new JSONObject().put("building_name", "").put("suites_number", "").put("ssid", "").put("key", "")))));
		try {
			WiFiPwdActivity activity = Robolectric.buildActivity(WiFiPwdActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.wifiList);
			Idle.until(() -> list.getAdapter().getCount() == 2);
			// the second entry drawn into the first one's recycled row
			View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
			assertEquals("|||", text(row, R.id.suiteText) + "|" + text(row, R.id.housesText) + "|" + text(row, R.id.wifiName) + "|"
					+ text(row, R.id.wifiPwd));
			row.findViewById(R.id.pwdLayout).performClick();
			// String.valueOf turns a null clip into "null", so this passes only if the empty
			// password itself was copied.
			assertEquals("", String.valueOf(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText()));
		} finally {
			StubServer.route(path, old);
		}
	}
}

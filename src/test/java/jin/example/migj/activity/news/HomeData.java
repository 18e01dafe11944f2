package jin.example.migj.activity.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import jin.example.migj.http.SharedPreferencesMgr;
import stub.DoorController;
import stub.StubServer;

/** The tenants the main-screen tests log in as, and the Wi-Fi whose gateway is the device stand-in. */
public final class HomeData {
	private HomeData() {
	}

	/** Logs in tenant id (token "t" + id); with a suite number, the tenant rents that suite in building 2. */
	public static void login(String id, String suite) throws Exception {
		StubServer.start();
		DoorController.start();
		if (StubServer.find("users", "user_id", id) == null) {
			StubServer.table("users").put(new JSONObject().put("user_id", id).put("phone", "1390000" + id)
					.put("password", "abc123").put("info_thumb_url", ""));
			if (suite != null) {
				StubServer.table("suites").put(new JSONObject().put("suites_id", Integer.parseInt(suite)).put("building_id", 2)
						.put("suites_number", suite).put("tenant_user_id", id));
			}
		}
		StubServer.find("users", "user_id", id).put("token", "t" + id);
		SharedPreferencesMgr.setString("id", id);
		SharedPreferencesMgr.setString("token", "t" + id);
	}

	/** Wi-Fi off, or connected with the gateway at the given address (127.0.0.1: the device stand-in). */
	public static void wifi(String gateway) throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		DhcpInfo dhcp = new DhcpInfo();
		wifi.setWifiEnabled(gateway != null);
		if (gateway != null) {
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
			shadowOf(info).setSSID("悦寓-" + gateway);
			byte[] ip = InetAddress.getByName(gateway).getAddress();
			dhcp.gateway = (ip[3] & 0xff) << 24 | (ip[2] & 0xff) << 16 | (ip[1] & 0xff) << 8 | (ip[0] & 0xff);
		}
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setDhcpInfo(dhcp);
	}
}

package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.StubServer.Request;

/**
 * The server stand-in's paths for the main screen and its tabs: page addresses, the app's current version, the
 * housekeeper's phone, the unread counts, the router's versions and the door controller's address the app reports.
 */
final class HomeRoutes {

	private HomeRoutes() {
	}

	static void register() {
		StubServer.route("/api/AppEncryption/page_url", r -> new JSONObject().put("content", home().getJSONArray("pages")));
		StubServer.route("/api/AppEncryption/version_control", r -> new JSONObject().put("content", home().getJSONObject("version")));
		StubServer.route("/api/housekeeper/distance", HomeRoutes::housekeeper);
		StubServer.route("/tenant.php/home/index/notice_user", HomeRoutes::unread);
		StubServer.route("/api/ver/smart_home_update", r -> StubServer.aes(home().getJSONObject("router")));
		StubServer.route("/tenant.php/home/mac/write_user_mac", HomeRoutes::writeMac);
	}

	private static JSONObject home() throws Exception {
		return StubServer.state.getJSONObject("home");
	}

	/** The manager of the building of the user's first suite; no suite, no phone. */
	private static Object housekeeper(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONArray suites = user == null ? new JSONArray() : CommonRoutes.suites(user);
		if (suites.length() == 0) {
			return StubServer.fail("您还未绑定套间");
		}
		return new JSONObject().put("status", "success").put("phone", suites.getJSONObject(0).getJSONObject("build").getString("mobile"));
	}

	/** The notices the user has not read, and the user's bills still to pay (payment_type "1"). */
	private static Object unread(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		String id = user.getString("user_id");
		int notices = NoticeRoutes.unread(id);
		int orders = 0;
		JSONArray rows = StubServer.table("bills");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString("tenant_user_id").equals(id) && rows.getJSONObject(i).optString("payment_type").equals("1")) {
				orders++;
			}
		}
		return StubServer.ok(new JSONObject().put("notice_counts", String.valueOf(notices)).put("order_counts", String.valueOf(orders)));
	}

	/** Keeps the address the door controller told the app, on the user's row. */
	private static Object writeMac(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		user.put("device_mac", r.param("device_mac").trim());
		return StubServer.ok("保存成功");
	}
}

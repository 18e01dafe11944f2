package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import stub.StubServer.Request;

/** The server stand-in's shared paths: the user's profile, token and phone binding, and the suites the user rents. */
final class CommonRoutes {

	/** Fields a profile change leaves alone: who the user is and how it logs in. */
	private static final List<String> fixed = Arrays.asList("user_id", "id", "token", "password", "phone");

	private CommonRoutes() {
	}

	static void register() {
		StubServer.route("/tenant.php/home/Tenant/info", CommonRoutes::info);
		StubServer.route("/tenant.php/home/Tenant/suite_list", CommonRoutes::suiteList);
		StubServer.route("/api/user/getToken", CommonRoutes::token);
		StubServer.route("/tenant.php/home/Tenant/ver_112_update_info", CommonRoutes::updateInfo);
		StubServer.route("/tenant.php/home/Tenant/mobile_binding", CommonRoutes::mobileBinding);
	}

	/** The suites whose tenant is the user, each a copy with its building under "build"; other areas look them up here. */
	static JSONArray suites(JSONObject user) throws Exception {
		JSONArray rows = StubServer.table("suites");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject suite = rows.getJSONObject(i);
			if (suite.optString("tenant_user_id").equals(user.optString("user_id"))) {
				mine.put(new JSONObject(suite.toString()).put("build",
						StubServer.find("buildings", "building_id", suite.optString("building_id"))));
			}
		}
		return mine;
	}

	/** The user's row without its password; the phone is the user name, complete adds name (1) and id card (2). */
	private static Object info(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		JSONObject info = new JSONObject(user.toString());
		info.remove("password");
		String phone = user.optString("phone");
		int complete = (user.optString("name").isEmpty() ? 0 : 1) + (user.optString("paperwork").isEmpty() ? 0 : 2);
		info.put("username", phone).put("username_building", phone.isEmpty() ? "0" : "1").put("complete", String.valueOf(complete));
		return StubServer.ok(info);
	}

	/** No suite is a success without an array: a refusal makes some callers ask again at once. */
	private static Object suiteList(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		JSONArray mine = suites(user);
		return StubServer.ok(mine.length() > 0 ? mine : "暂无绑定套间");
	}

	/** A fresh token, kept on the user's row so later calls with it are the user's; the caller always decrypts. */
	private static Object token(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.aes(StubServer.fail("用户不存在"));
		}
		user.put("token", UUID.randomUUID().toString().replace("-", ""));
		return StubServer.aes(new JSONObject().put("status", "success").put("token", user.getString("token")));
	}

	/** Keeps the profile fields sent (name, sex...); plain, as the callers that test isJSONValid3 first accept. */
	private static Object updateInfo(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		for (String key : r.params.keySet()) {
			if (!fixed.contains(key)) {
				user.put(key, r.param(key));
			}
		}
		return StubServer.ok("修改成功");
	}

	/** Binds the phone with the code register_sms sent to it; a used code is gone. The caller always decrypts. */
	private static Object mobileBinding(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		String phone = r.param("mobile");
		JSONObject codes = StubServer.state.getJSONObject("codes");
		if (user == null || !r.param("code").equals(codes.optString(phone, null))) {
			return StubServer.aes(StubServer.fail("验证码错误"));
		}
		codes.remove(phone);
		user.put("phone", phone);
		return StubServer.aes(StubServer.ok("手机绑定成功"));
	}
}

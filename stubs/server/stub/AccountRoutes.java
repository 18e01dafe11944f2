package stub;

import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

import stub.StubServer.Request;

/** The server stand-in's accounts: text-message codes, registering, logging in and resetting a password. */
final class AccountRoutes {

	private static final Random random = new Random();

	private AccountRoutes() {
	}

	static void register() {
		StubServer.route("/tenant.php/home/index/forget_send_sms", r -> sendCode(r, true));
		StubServer.route("/tenant.php/home/index/register_sms", r -> sendCode(r, false));
		StubServer.route("/tenant.php/home/index/reset_password", AccountRoutes::resetPassword);
		StubServer.route("/tenant.php/home/index/register_check", AccountRoutes::registerCheck);
		StubServer.route("/api/AppEncryption/login_check", AccountRoutes::login);
	}

	/** Keeps a new code for the phone; a reset needs a registered phone, a registration a free one. */
	private static Object sendCode(Request r, boolean registered) throws Exception {
		String phone = r.param("username");
		if ((StubServer.find("users", "phone", phone) != null) != registered) {
			return StubServer.fail(registered ? "该手机号未注册" : "该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		StubServer.state.getJSONObject("codes").put(phone, code);
		return StubServer.ok("验证码已发送");
	}

	/** True when the code is the last one sent to the phone; a used code is gone. */
	private static boolean takeCode(Request r) {
		JSONObject codes = StubServer.state.optJSONObject("codes");
		String phone = r.param("username");
		if (codes.optString(phone, null) == null || !codes.optString(phone).equals(r.param("code"))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private static Object resetPassword(Request r) throws Exception {
		JSONObject user = StubServer.find("users", "phone", r.param("username"));
		if (user == null || !takeCode(r)) {
			return StubServer.fail("验证码错误");
		}
		user.put("password", r.param("password"));
		return StubServer.ok("密码重置成功");
	}

	private static Object registerCheck(Request r) throws Exception {
		if (StubServer.find("users", "phone", r.param("username")) != null) {
			return StubServer.fail("该手机号已注册");
		}
		if (!takeCode(r)) {
			return StubServer.fail("验证码错误");
		}
		int id = 1000 + StubServer.table("users").length();
		while (StubServer.find("users", "user_id", String.valueOf(id)) != null) {
			id++;
		}
		JSONObject user = new JSONObject().put("phone", r.param("username")).put("password", r.param("password"))
				.put("user_id", String.valueOf(id)).put("binding", "0");
		StubServer.table("users").put(user);
		return StubServer.ok(new JSONObject().put("binding", "0").put("user_id", user.getString("user_id")).toString());
	}

	/** A right password gives a fresh token; the user's profile fields come from its row. */
	private static Object login(Request r) throws Exception {
		JSONObject user = StubServer.find("users", "phone", r.param("username"));
		if (user == null || !user.optString("password").equals(r.param("password"))) {
			return StubServer.fail("账号或密码错误");
		}
		user.put("token", UUID.randomUUID().toString().replace("-", ""));
		JSONObject content = new JSONObject().put("binding", user.optString("binding", "0"))
				.put("user_id", user.getString("user_id")).put("token", user.getString("token"));
		return new JSONObject().put("status", "success").put("content", content.toString());
	}
}

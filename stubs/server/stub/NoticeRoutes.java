package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.StubServer.Request;

/**
 * The server stand-in's notices (with who has read each), feedback, password change and WeChat sign-in. No WeChat
 * can be asked here, so the code a sign-in hands over stands for the WeChat account itself.
 */
final class NoticeRoutes {

	private NoticeRoutes() {
	}

	static void register() {
		StubServer.route("/tenant.php/home/tenant/notice_list", NoticeRoutes::list);
		StubServer.route("/tenant.php/home/Tenant/notice_detail", r -> detail(r, r.param("id")));
		StubServer.route("/tenant.php/home/tenant/system_notice_details", r -> detail(r, r.param("notice_id")));
		StubServer.route("/tenant.php/home/notice/feedback_style",
				r -> StubServer.aes(StubServer.ok(StubServer.table("feedback_styles"))));
		StubServer.route("/tenant.php/home/notice/feedback", NoticeRoutes::feedback);
		StubServer.route("/tenant.php/home/index/edit_password", NoticeRoutes::editPassword);
		StubServer.route("/tenant.php/home/Partlogin/weixin_login", NoticeRoutes::weixinLogin);
		StubServer.route("/tenant.php/home/Partlogin/weixin_binding", NoticeRoutes::weixinBinding);
	}

	private static boolean read(JSONObject notice, String userId) {
		JSONArray readBy = notice.optJSONArray("read_by");
		for (int i = 0; i < readBy.length(); i++) {
			if (userId.equals(readBy.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** How many notices the user has not opened yet (index/notice_user's notice_counts). */
	static int unread(String userId) {
		int count = 0;
		for (int i = 0; i < StubServer.table("notices").length(); i++) {
			count += read(StubServer.table("notices").optJSONObject(i), userId) ? 0 : 1;
		}
		return count;
	}

	/** Property notices and system notices apart, each with status 1 unread or 2 read for the user. */
	private static Object list(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.aes(StubServer.fail("用户不存在"));
		}
		JSONObject lists = new JSONObject().put("notice", new JSONArray()).put("system", new JSONArray());
		for (int i = 0; i < StubServer.table("notices").length(); i++) {
			JSONObject notice = StubServer.table("notices").getJSONObject(i);
			lists.getJSONArray(notice.getString("kind")).put(new JSONObject().put("id", notice.get("id"))
					.put("title", notice.get("title")).put("addtime", notice.get("addtime"))
					.put("status", read(notice, user.getString("user_id")) ? "2" : "1"));
		}
		return StubServer.aes(StubServer.ok(lists));
	}

	/** One notice; opening it marks it read for the user. */
	private static Object detail(Request r, String id) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONObject notice = StubServer.find("notices", "id", id);
		if (user == null || notice == null) {
			return StubServer.aes(StubServer.fail("通知不存在"));
		}
		if (!read(notice, user.getString("user_id"))) {
			notice.getJSONArray("read_by").put(user.getString("user_id"));
		}
		JSONObject shown = new JSONObject(notice.toString());
		shown.remove("read_by");
		return StubServer.aes(StubServer.ok(shown));
	}

	private static Object feedback(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null || StubServer.find("feedback_styles", "feedback_style_id", r.param("feedback_style_id")) == null) {
			return StubServer.aes(StubServer.fail("反馈提交失败"));
		}
		JSONObject kept = new JSONObject(r.params).put("user_id", user.getString("user_id"));
		kept.remove("token");
		StubServer.table("feedback").put(kept);
		return StubServer.aes(StubServer.ok("感谢您的反馈，我们会尽快处理"));
	}

	/** The old password must match; the new one is the one login checks from then on. */
	private static Object editPassword(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null || !user.optString("password").equals(r.param("or_password"))) {
			return StubServer.aes(StubServer.fail("原密码错误"));
		}
		user.put("password", r.param("password"));
		return StubServer.aes(StubServer.ok("密码修改成功"));
	}

	/** Logs in the user the WeChat account is bound to; plain, as the caller parses. */
	private static Object weixinLogin(Request r) throws Exception {
		JSONObject user = StubServer.find("users", "wechat_openid", r.param("code"));
		if (r.param("code").isEmpty() || user == null) {
			return StubServer.fail("该微信尚未绑定账号");
		}
		return StubServer.ok(new JSONObject().put("binding", user.optString("binding", "0")).put("user_id", user.getString("user_id")));
	}

	/** Binds the WeChat account to the user, unless another user has it already. */
	private static Object weixinBinding(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONObject holder = StubServer.find("users", "wechat_openid", r.param("code"));
		if (user == null || r.param("code").isEmpty() || (holder != null && holder != user)) {
			return StubServer.fail("绑定失败");
		}
		user.put("wechat_openid", r.param("code")).put("weixin_building", "1");
		return StubServer.ok("绑定成功");
	}
}

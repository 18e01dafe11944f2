package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.StubServer.Request;

/**
 * The server stand-in's repairs: the bookable time slots, the repair orders a tenant reports (kept under "repairs",
 * their photos in StubServer.files), the lists of them, their details, and changing or cancelling one.
 */
final class RepairRoutes {

	/** The photos are served back from here: http_host + each order's image path (/uploads/<name>). */
	private static final String HOST = "http://admin.rental.example";

	private RepairRoutes() {
	}

	static void register() {
		StubServer.route("/api/AppEncryption/reservation_info", RepairRoutes::info);
		StubServer.route("/api/Maintenance/reservation_add", RepairRoutes::add);
		StubServer.route("/api/AppEncryption/reservation_list", RepairRoutes::list);
		StubServer.route("/api/AppEncryption/reservation_recording", RepairRoutes::list);
		StubServer.route("/api/AppEncryption/reservation_deit", RepairRoutes::detail);
		StubServer.route("/api/AppEncryption/reservation_update", RepairRoutes::update);
		StubServer.route("/api/AppEncryption/reservation_cancel", RepairRoutes::cancel);
	}

	/** The time slots; every caller takes plain or AES, the AppEncryption paths answer AES. */
	private static Object info(Request r) throws Exception {
		return StubServer.aes(new JSONObject().put("status", "success")
				.put("content", new JSONObject().put("period", StubServer.table("repair_periods"))));
	}

	/**
	 * A new order from the multipart form, for one of the user's suites; its photos (images[0..2]) are kept to be
	 * served back. The caller parses the reply plain.
	 */
	private static Object add(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		JSONObject suite = null;
		JSONArray suites = CommonRoutes.suites(user);
		for (int i = 0; i < suites.length(); i++) {
			if (suites.getJSONObject(i).optString("suites_id").equals(r.param("suites_id"))) {
				suite = suites.getJSONObject(i);
			}
		}
		if (suite == null) {
			return StubServer.fail("套间不存在");
		}
		if (r.fileParts.isEmpty()) {
			return StubServer.fail("报修图不能为空");
		}
		JSONArray rows = StubServer.table("repairs");
		int id = 1;
		for (int i = 0; i < rows.length(); i++) {
			id = Math.max(id, rows.getJSONObject(i).getInt("maintenance_id") + 1);
		}
		JSONArray images = new JSONArray();
		for (int i = 0; r.fileParts.containsKey("images[" + i + "]"); i++) {
			String name = "repair_" + id + "_" + i + ".jpg";
			StubServer.files.put(name, r.fileParts.get("images[" + i + "]"));
			images.put("/uploads/" + name);
		}
		JSONObject order = new JSONObject().put("maintenance_id", id).put("user_id", user.optString("user_id"));
		for (String key : new String[] { "type", "details", "appointment", "time_point", "is_enter", "suites_id" }) {
			order.put(key, r.param(key));
		}
		order.put("building_id", suite.optString("building_id")).put("suites_number", suite.optString("suites_number"))
				.put("building_name", suite.getJSONObject("build").optString("building_name"))
				.put("keeper_name", JSONObject.NULL).put("cancelled", false).put("images", images);
		rows.put(order);
		return new JSONObject().put("status", "success").put("msg", "报修成功");
	}

	/**
	 * The user's orders that are not cancelled, newest first. Each row has what both lists read: reservation_list's
	 * fields and reservation_recording's first photo (images_url) with its http_host.
	 */
	private static Object list(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.aes(StubServer.fail("用户不存在"));
		}
		JSONArray rows = StubServer.table("repairs");
		JSONArray content = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject order = rows.getJSONObject(i);
			if (order.optString("user_id").equals(user.optString("user_id")) && !order.optBoolean("cancelled")) {
				JSONObject row = shown(order).put("http_host", HOST);
				row.put("images_url", order.getJSONArray("images").optString(0, ""));
				content.put(row);
			}
		}
		return StubServer.aes(new JSONObject().put("status", "success").put("content", content));
	}

	/** One order with its photos, and the slots it may be moved to. */
	private static Object detail(Request r) throws Exception {
		JSONObject order = order(r);
		if (order == null) {
			return StubServer.aes(StubServer.fail("订单不存在"));
		}
		JSONObject content = shown(order).put("is_enter", order.optString("is_enter"))
				.put("period", StubServer.table("repair_periods")).put("http_host", HOST);
		JSONArray images = new JSONArray();
		for (int i = 0; i < order.getJSONArray("images").length(); i++) {
			images.put(new JSONObject().put("image_url", order.getJSONArray("images").getString(i)));
		}
		return StubServer.aes(new JSONObject().put("status", "success").put("content", content.put("image_url", images)));
	}

	/** A new day and slot for an order that is still open. */
	private static Object update(Request r) throws Exception {
		JSONObject order = order(r);
		if (order == null || order.optBoolean("cancelled") || r.param("appointment").isEmpty()
				|| !StubServer.table("repair_periods").toString().contains("\"" + r.param("time_point") + "\"")) {
			return StubServer.aes(StubServer.fail("修改预约时间失败"));
		}
		order.put("appointment", r.param("appointment")).put("time_point", r.param("time_point"));
		return StubServer.aes(StubServer.ok("修改预约时间成功"));
	}

	private static Object cancel(Request r) throws Exception {
		JSONObject order = order(r);
		if (order == null || order.optBoolean("cancelled")) {
			return StubServer.aes(StubServer.fail("取消订单失败"));
		}
		order.put("cancelled", true);
		return StubServer.aes(StubServer.ok("取消订单成功"));
	}

	/** The request's order (maintenance_id) if it is the user's, else null. */
	private static JSONObject order(Request r) {
		JSONObject user = StubServer.user(r);
		JSONObject order = StubServer.find("repairs", "maintenance_id", r.param("maintenance_id"));
		return user == null || order == null || !order.optString("user_id").equals(user.optString("user_id")) ? null : order;
	}

	/** The order's fields the lists and the details show; keeper_name stays null until a repairer is assigned. */
	private static JSONObject shown(JSONObject order) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "maintenance_id", "type", "appointment", "time_point", "details", "suites_number",
				"building_name", "keeper_name" }) {
			row.put(key, order.opt(key));
		}
		return row;
	}
}

package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import stub.StubServer.Request;

/**
 * The server stand-in's suites: a suite by its binding code, binding and checking out, the suites' Wi-Fi, the meter
 * records ("meter_records") and the past rent bills ("rent_history") of a tenant.
 */
final class SuiteRoutes {

	private SuiteRoutes() {
	}

	static void register() {
		StubServer.route("/tenant.php/home/rent/code_data", SuiteRoutes::codeData);
		StubServer.route("/index.php/bang/contract", SuiteRoutes::contract);
		StubServer.route("/api/suites/exit_leasing", SuiteRoutes::exitLeasing);
		StubServer.route("/tenant.php/home/wifiInfo/index", SuiteRoutes::wifi);
		StubServer.route("/tenant.php/home/rent/water_electric_record", SuiteRoutes::meterRecords);
		StubServer.route("/tenant.php/home/rent/my_rent_list", SuiteRoutes::rentList);
		StubServer.route("/tenant.php/home/rent/my_rent_details", SuiteRoutes::rentDetails);
	}

	/** The suite's figures, AES; an unknown code is the text null, as every caller reads it. The caller shows the lease dates as sent. */
	private static Object codeData(Request r) throws Exception {
		JSONObject suite = StubServer.find("suites", "code", r.param("code"));
		if (suite == null) {
			return "null";
		}
		JSONObject reply = new JSONObject();
		for (String key : new String[] { "suites_id", "suites_square", "suites_number", "suites_configure", "suites_rent",
				"suites_type", "term", "pressure", "next_month_deposit", "is_perfect" }) {
			reply.put(key, suite.opt(key));
		}
		reply.put("lease_start_time", date(suite.getLong("lease_start_time")));
		reply.put("lease_end_time", date(suite.getLong("lease_end_time")));
		return StubServer.aes(reply);
	}

	/** Binds the suite to the user: a first stay (remark 1) starts its lease today for the suite's term, a renewal keeps it. */
	private static Object contract(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONObject suite = StubServer.find("suites", "suites_id", r.param("suites_id"));
		String refusal = user == null ? "用户不存在" : suite == null ? "套间不存在" : "0".equals(suite.optString("is_perfect"))
				? "套间信息不完善" : !suite.optString("tenant_user_id").isEmpty()
						&& !suite.optString("tenant_user_id").equals(user.optString("user_id")) ? "该套间已被他人绑定" : null;
		if (refusal != null) {
			return StubServer.aes(new JSONObject().put("status", "error").put("result", refusal));
		}
		suite.put("tenant_user_id", user.optString("user_id"));
		if ("1".equals(r.param("remark"))) {
			Calendar lease = Calendar.getInstance();
			suite.put("lease_start_time", lease.getTimeInMillis() / 1000);
			lease.add(Calendar.MONTH, suite.optInt("term", 12));
			suite.put("lease_end_time", lease.getTimeInMillis() / 1000);
		}
		return StubServer.aes(new JSONObject().put("status", "success").put("result",
				new JSONObject().put("building_id", suite.optString("building_id")).put("tip", "绑定套间成功")));
	}

	/** Checking out frees the user's suite; plain, with the message under "msg". */
	private static Object exitLeasing(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONObject suite = StubServer.find("suites", "suites_id", r.param("suites_id"));
		if (user == null || suite == null || !suite.optString("tenant_user_id").equals(user.optString("user_id"))) {
			return new JSONObject().put("status", "error").put("msg", "您未租住该套间，无法退租");
		}
		suite.put("tenant_user_id", "");
		return new JSONObject().put("status", "success").put("msg", "退租成功");
	}

	/** The network of each of the user's suites, AES (the caller always decrypts). */
	private static Object wifi(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.aes(StubServer.fail("用户不存在"));
		}
		JSONArray suites = CommonRoutes.suites(user);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < suites.length(); i++) {
			JSONObject suite = suites.getJSONObject(i);
			JSONObject wifi = StubServer.find("wifi", "suites_id", suite.optString("suites_id"));
			if (wifi != null) {
				rows.put(new JSONObject().put("building_name", suite.getJSONObject("build").optString("building_name"))
						.put("suites_number", suite.optString("suites_number")).put("ssid", wifi.optString("ssid"))
						.put("key", wifi.optString("key")));
			}
		}
		return StubServer.aes(StubServer.ok(rows));
	}

	/** The user's meter records, the newest first, with use and money worked out; plain. A user without any gets no resulf. */
	private static Object meterRecords(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject row : mine("meter_records", user)) {
			rows.put(record(row));
		}
		return rows.length() == 0 ? new JSONObject().put("status", "success") : StubServer.ok(rows);
	}

	/** The user's past bills grouped by kind: "1" rent, "2" water and electricity; plain. */
	private static Object rentList(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		JSONObject groups = new JSONObject();
		for (JSONObject row : mine("rent_history", user)) {
			JSONObject bill = rent(row);
			groups.append("1", new JSONObject().put("order_style", "1").put("order_id", bill.get("order_id"))
					.put("time_start", bill.get("time_start")).put("time_end", bill.get("time_end"))
					.put("rent_total_cost", bill.get("rent_total_cost")).put("suites_number", bill.get("suites_number"))
					.put("building_name", bill.get("building_name")));
		}
		for (JSONObject row : mine("meter_records", user)) {
			JSONObject bill = record(row);
			groups.append("2", new JSONObject().put("order_style", "2").put("we_order_id", bill.get("we_order_id"))
					.put("time_start", bill.get("pre_time")).put("time_end", bill.get("currents_time"))
					.put("rent_total_cost", bill.get("all_total_money")).put("suites_number", bill.get("suites_number"))
					.put("building_name", bill.get("building_name")));
		}
		return StubServer.ok(groups.length() > 0 ? groups : "暂无账单");
	}

	/** One past bill of the user: order_style 1 a rent bill by order_id, 2 a meter record by its we_order_id. */
	private static Object rentDetails(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		boolean rent = "1".equals(r.param("order_style"));
		JSONObject row = StubServer.find(rent ? "rent_history" : "meter_records", rent ? "order_id" : "we_order_id",
				r.param("order_id"));
		if (user == null || row == null || !row.optString("tenant_user_id").equals(user.optString("user_id"))) {
			return StubServer.fail("账单不存在");
		}
		return StubServer.ok(rent ? rent(row) : record(row));
	}

	/** The user's rows of a table, the newest (last kept) first. */
	private static java.util.List<JSONObject> mine(String table, JSONObject user) {
		java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		JSONArray all = StubServer.table(table);
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.optJSONObject(i).optString("tenant_user_id").equals(user.optString("user_id"))) {
				rows.add(all.optJSONObject(i));
			}
		}
		return rows;
	}

	/** A meter record with its suite, use (now - before) and money (use x price). */
	private static JSONObject record(JSONObject row) throws Exception {
		JSONObject bill = StubServer.withSuite(row);
		BigDecimal water = sub(row, "current_water_number", "pre_water_number");
		BigDecimal ele = sub(row, "current_ele_number", "pre_ele_number");
		BigDecimal waterMoney = water.multiply(new BigDecimal(row.getString("water_price")));
		BigDecimal eleMoney = ele.multiply(new BigDecimal(row.getString("ele_price")));
		return bill.put("water_total", plain(water)).put("ele_total", plain(ele)).put("water_total_money", plain(waterMoney))
				.put("ele_total_money", plain(eleMoney)).put("all_total_money", plain(waterMoney.add(eleMoney)));
	}

	/** A rent bill with its suite and its total: rent, property fee, network fee and deposit. */
	private static JSONObject rent(JSONObject row) throws Exception {
		BigDecimal total = BigDecimal.ZERO;
		for (String key : new String[] { "rent", "property_fee", "network_fee", "pressure" }) {
			total = total.add(new BigDecimal(row.getString(key)));
		}
		return StubServer.withSuite(row).put("rent_total_cost", plain(total));
	}

	private static BigDecimal sub(JSONObject row, String now, String before) throws Exception {
		return new BigDecimal(row.getString(now)).subtract(new BigDecimal(row.getString(before)));
	}

	/** Money and use to two places, without trailing zeros: 12.10 is "12.1". */
	private static String plain(BigDecimal value) {
		BigDecimal rounded = value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		return rounded.scale() < 0 ? rounded.setScale(0).toPlainString() : rounded.toPlainString();
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
	}
}

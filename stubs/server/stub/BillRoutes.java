package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

import stub.StubServer.Request;

/**
 * The server stand-in's bills: each user's rent bills (order_style 1, by order_id) and water/electricity bills
 * (order_style 2, by we_order_id), the pay types, and choosing to pay offline. The payment services are not
 * rebuilt: Alipay gets an unsigned order string, and the bank (E账通) pages and its account status are plain
 * stand-ins that answer "not opened" and "not paid".
 */
final class BillRoutes {

	/** The platform's code at the bank. */
	private static final String THIRD_COR = "RENTAL01";
	private static final String BANK = "/i2dbank-portal4h/";

	private BillRoutes() {
	}

	static void register() {
		StubServer.route("/tenant.php/home/rent/rent_lists", BillRoutes::list);
		StubServer.route("/tenant.php/home/rent/pay_bills_ver2_0", BillRoutes::bill);
		StubServer.route("/tenant.php/home/paytype/pay_list", r -> StubServer.table("pay_types"));
		StubServer.route("/tenant.php/home/rent/offline_payment", BillRoutes::offline);
		StubServer.route("/tenant.php/home/alipay/index", BillRoutes::alipay);
		StubServer.route("/tenant.php/home/sign/get_signs", BillRoutes::signs);
		// The bank's account status: every account is "not opened" (status 0); the caller of the
		// water bill always decrypts.
		StubServer.route(BANK + "account/queryOpenAccountStatus.jhtml", r -> StubServer.aes(new JSONObject()
				.put("retCode", "000000").put("retMsg", "未开户").put("status", "0").put("account", "").put("merchantNumber", "")));
		StubServer.route(BANK + "account/openAccountPrompt.jhtml", r -> page("E账通开户", "开户服务暂不可用，账户未开通"));
		StubServer.route(BANK + "custom/wallet.jhtml", r -> page("E账通钱包", "账户未开通"));
		StubServer.route("/EpayOnline/wapGrcGECardPay", r -> page("农商银行收银台", "支付服务暂不可用，订单未支付"));
		StubServer.route("/rural_bank/finish.php", r -> page("支付结果", "订单未支付"));
	}

	/** The bill the request names by order_id and order_style, or null. */
	private static JSONObject find(Request r) {
		return StubServer.find("bills", "1".equals(r.param("order_style")) ? "order_id" : "we_order_id", r.param("order_id"));
	}

	/** The user's bills; a water bill's reading period is its period. No bill is a success without an array. */
	private static Object list(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		if (user == null) {
			return StubServer.fail("用户不存在");
		}
		JSONArray bills = StubServer.table("bills");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < bills.length(); i++) {
			JSONObject bill = bills.getJSONObject(i);
			if (bill.optString("tenant_user_id").equals(user.optString("user_id"))) {
				JSONObject row = StubServer.withSuite(bill);
				if (bill.has("pre_time")) {
					row.put("time_start", bill.get("pre_time")).put("time_end", bill.get("currents_time"));
				}
				mine.put(row);
			}
		}
		return StubServer.ok(mine.length() > 0 ? mine : "暂无账单");
	}

	private static Object bill(Request r) throws Exception {
		JSONObject bill = find(r);
		return bill == null ? StubServer.fail("账单不存在") : StubServer.ok(new JSONArray().put(StubServer.withSuite(bill)));
	}

	/** The tenant will pay the landlord in person: the bill is then listed as paid offline (payment_type 2). */
	private static Object offline(Request r) throws Exception {
		JSONObject bill = find(r);
		if (bill == null || StubServer.user(r) == null) {
			return StubServer.fail("账单不存在");
		}
		bill.put("payment_type", "2");
		return StubServer.ok("已选择线下支付，请与房东联系缴费");
	}

	/** Alipay's order string for the bill, unsigned; the caller hands it to Alipay as it is. */
	private static Object alipay(Request r) throws Exception {
		JSONObject bill = find(r);
		return bill == null ? "" : "out_trade_no=" + bill.optString("order_sn") + "&total_amount="
				+ bill.optString("rent_total_cost", bill.optString("all_total_money"));
	}

	/** The bank's parameters for the tenant and the bill's landlord, each user sealed with AES for the bank. */
	private static Object signs(Request r) throws Exception {
		JSONObject user = StubServer.user(r);
		JSONObject bill = find(r);
		if (user == null || bill == null) {
			return StubServer.fail("账单不存在");
		}
		return StubServer.ok(new JSONObject()
				.put("tenant", new JSONObject().put("thirdCor", THIRD_COR).put("encryptParameter", sealed(user.optString("user_id")))
						.put("userType", "1"))
				.put("landlord", new JSONObject().put("encryptParameter", sealed(StubServer.withSuite(bill).optString("landlord_user_id")))
						.put("userType", "2")));
	}

	/** URL-encoded, as the app puts it into the bank's URLs and forms as it is. */
	private static String sealed(String userId) throws Exception {
		return URLEncoder.encode(StubServer.aes("userId=" + userId), "UTF-8");
	}

	private static String page(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ text + "</p></body></html>";
	}
}

/*
 * Checks the water and electricity bill payment screen against the stub server. The helpers,
 * constants and setup come from BillPayActivityTest through static imports. One test opens a bill,
 * reads twelve fields in a fixed order, then pays by bank and then offline. The other test walks
 * the failure paths. Each `with` call gives one route a chosen reply for the block it runs, and
 * `payFails` must see the payment stop within TIMEOUT.
 */
package jin.example.migj.activity;

import static jin.example.migj.activity.BillPayActivityTest.BANK;
import static jin.example.migj.activity.BillPayActivityTest.SIGNS;
import static jin.example.migj.activity.BillPayActivityTest.TIMEOUT;
import static jin.example.migj.activity.BillPayActivityTest.open;
import static jin.example.migj.activity.BillPayActivityTest.payByBank;
import static jin.example.migj.activity.BillPayActivityTest.payFails;
import static jin.example.migj.activity.BillPayActivityTest.payOffline;
import static jin.example.migj.activity.BillPayActivityTest.start;
import static jin.example.migj.activity.BillPayActivityTest.text;
import static jin.example.migj.activity.BillPayActivityTest.with;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillPayWaterActivityTest {

	@Before
	public void setUp() throws Exception {
		// Setup is delegated to a fresh BillPayActivityTest, so this class gets the same
		// preparation without repeating it.
		new BillPayActivityTest().setUp();
	}

	@Test
	public void showsTheWaterBillAndPaysIt() throws Exception {
		// The order key and "7201" given here are passed to payOffline again at the end, so the
		// two calls must agree.
		Activity a = open(BillPayWaterActivity.class, "we_order_id", "6001", "7201", "2");
		StringBuilder shown = new StringBuilder();
		// The fields are read in this order and each is followed by a bar, so the expected string
		// below must list water readings, usage, unit price and amount, then the same for
		// electricity, then the total and the period.
		for (int id : new int[] { R.id.bill_pay_lastwater, R.id.bill_pay_nowwater, R.id.bill_pay_water, R.id.bill_pay_water_unit,
				R.id.bill_pay_water_money, R.id.bill_pay_lastele, R.id.bill_pay_nowele, R.id.bill_pay_ele, R.id.bill_pay_ele_unit,
				R.id.bill_pay_ele_money, R.id.bill_pay_money, R.id.add_time }) {
			shown.append(text(a, id)).append('|');
		}
		// The numbers are consistent: water is 128 − 120 = 8 at 5.00, giving 40.00. Electricity is
		// 3230 − 3050 = 180 at 1.00, giving 180.00. The total is 40.00 + 180.00 = 220.00.
		assertEquals("120|128|8|5.00|40.00|3050|3230|180|1.00|180.00|220.00|2026-02-01至2026-02-28|", shown.toString());
		payByBank(a);
		payOffline(a, "we_order_id", "7201");
	}

	@Test
	public void failedRepliesStopWithAMessage() throws Exception {
		// an empty bill shows no data; paying it anyway is refused by the server's signs
		with("/tenant.php/home/rent/pay_bills_ver2_0", r -> StubServer.ok(new JSONArray()), () -> {
			Activity a = start(BillPayWaterActivity.class, "7204");
			ListView types = (ListView) a.findViewById(R.id.pay_list);
			// The wait needs both the no-data toast and rows in the pay list, because payFails
			// clicks through a payment type even when there is no bill.
			Idle.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()) && types.getChildCount() > 0);
			payFails(a, TIMEOUT);
		});
		Activity a = open(BillPayWaterActivity.class, "we_order_id", "6001", "7206", "2");
		// Each line breaks a different stage: the signing route returns an HTML error page, then
		// the bank replies with an encrypted failure code, then the bank opens but the html5 pay
		// route reports a signing failure.
		with(SIGNS, r -> "<html>502 Bad Gateway</html>", () -> payFails(a, TIMEOUT));
		with(BANK, r -> StubServer.aes(new JSONObject().put("retCode", "100001").put("retMsg", "系统繁忙")), () -> payFails(a, TIMEOUT));
		with(BANK, BillPayActivityTest::opened, () -> with("/tenant.php/home/rent/html5_pay", r -> StubServer.fail("签名失败"),
				() -> payFails(a, TIMEOUT)));
	}
}

package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.activity.news.BillActivity;
import jin.example.migj.activity.news.BillActivityTest;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillPayActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		if (StubServer.find("users", "user_id", "1951") == null) {
			StubServer.table("users").put(new JSONObject().put("user_id", "1951"));
		}
		SharedPreferencesMgr.setString("id", "1951");
		SharedPreferencesMgr.setString("token", "");
	}

	/** A copy of a demo bill for user 1951 under its own id (key). */
	static void bill(String key, String demo, String id, String examine) throws Exception {
		StubServer.table("bills").put(new JSONObject(StubServer.find("bills", key, demo).toString()).put(key, id)
				.put("tenant_user_id", "1951").put("examine", examine));
	}

	static Activity start(Class<? extends Activity> screen, String id) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("order_id", id).putExtra("payment_type", "1")).setup().get();
	}

	/** A copy of a demo bill for user 1951 under its own id (key), opened on its pay screen once loaded. */
	static Activity open(Class<? extends Activity> screen, String key, String demo, String id, String examine) throws Exception {
		bill(key, demo, id, examine);
		Activity a = start(screen, id);
		ListView types = (ListView) a.findViewById(R.id.pay_list);
		Idle.until(() -> text(a, R.id.add_time).length() > 0 && types.getChildCount() > 0);
		// the default, E账通, shows ticked
		assertEquals(R.drawable.tenants_yes, shadowOf(((ImageView) types.getChildAt(0).findViewById(R.id.typeChecked)).getDrawable()).getCreatedFromResId());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the pay type at the position (E账通, 微信, 支付宝, 线下) and taps 立即支付. */
	static void pay(Activity a, int position) {
		((ListView) a.findViewById(R.id.pay_list)).performItemClick(null, position, position);
		a.findViewById(R.id.pay_btn).performClick();
	}

	/** Offline: the confirm dialog, then the bill is recorded as paid offline and listed so. */
	static void payOffline(Activity a, String key, String id) throws Exception {
		String amount = text(a, R.id.bill_pay_money);
		pay(a, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.re_next).performClick();
		Idle.until(a::isFinishing);
		assertEquals("已选择线下支付，请与房东联系缴费", ShadowToast.getTextOfLatestToast());
		assertEquals("2", StubServer.find("bills", key, id).getString("payment_type"));
		BillActivity list = Robolectric.buildActivity(BillActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.bill_list)).getRefreshableView();
		Idle.until(() -> rows.getAdapter().getCount() > 0);
		String listed = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			listed += BillActivityTest.row(rows, i) + "\n";
		}
		assertTrue(listed, listed.contains("|" + amount + "|选择线下支付|"));
	}

	/** E账通 for an examined bill: the signs, the bank answers "not opened", so its account-opening page opens. */
	static void payByBank(Activity a) {
		pay(a, 0);
		Idle.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AccountWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		assertTrue(next.getStringExtra("pers").matches("thirdCor=RENTAL01&encryptParameter=[^&]+&userType=1"));
	}

	/** Taps 立即支付 on the ticked pay type: the bank chain stops with the toast, the dialog closed and no next screen. */
	static void payFails(Activity a, String toast) {
		a.findViewById(R.id.pay_btn).performClick();
		Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Answers one path with the reply while the job runs, then puts the path back. */
	static void with(String path, StubServer.Route reply, Runnable job) {
		StubServer.Route old = StubServer.route(path, reply);
		try {
			job.run();
		} finally {
			StubServer.route(path, old);
		}
	}

	static final String BANK = "/i2dbank-portal4h/account/queryOpenAccountStatus.jhtml", SIGNS = "/tenant.php/home/sign/get_signs",
			TIMEOUT = "网路访问超时，请检查你的网络";

	/** Both accounts opened at the bank, with a merchant number, so the chain goes on to html5_pay. */
	static String opened(StubServer.Request r) throws Exception {
		return StubServer.aes(new JSONObject().put("retCode", "000000").put("status", "1").put("account", "A1").put("merchantNumber", "M1"));
	}

	@Test
	public void failedRepliesStopWithAMessage() throws Exception {
		// an empty bill shows no data; paying it anyway is refused by the server's signs
		with("/tenant.php/home/rent/pay_bills_ver2_0", r -> StubServer.ok(new JSONArray()), () -> {
			Activity a = start(BillPayActivity.class, "7104");
			ListView types = (ListView) a.findViewById(R.id.pay_list);
			Idle.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()) && types.getChildCount() > 0);
			payFails(a, TIMEOUT);
		});
		// an unreadable pay-type list: 立即支付 still answers
		bill("order_id", "5001", "7105", "1");
		with("/tenant.php/home/paytype/pay_list", r -> "<html>502 Bad Gateway</html>", () -> {
			Activity a = start(BillPayActivity.class, "7105");
			Idle.until(() -> TIMEOUT.equals(ShadowToast.getTextOfLatestToast()) && text(a, R.id.add_time).length() > 0);
			a.findViewById(R.id.pay_btn).performClick();
			assertEquals("账单尚未审核，不能支付", ShadowToast.getTextOfLatestToast());
		});
		// the bank entry listed last is the one 立即支付 uses untouched
		JSONArray types = StubServer.table("pay_types"), reversed = new JSONArray();
		for (int i = types.length() - 1; i >= 0; i--) {
			reversed.put(types.get(i));
		}
		bill("order_id", "5001", "7107", "2");
		with("/tenant.php/home/paytype/pay_list", r -> reversed, () -> {
			Activity a = start(BillPayActivity.class, "7107");
			Idle.until(() -> text(a, R.id.add_time).length() > 0 && ((ListView) a.findViewById(R.id.pay_list)).getChildCount() > 0);
			a.findViewById(R.id.pay_btn).performClick();
			Idle.until(() -> shadowOf(a).peekNextStartedActivity() != null);
			assertEquals(AccountWebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		});
		Activity a = open(BillPayActivity.class, "order_id", "5001", "7106", "2");
		with(SIGNS, r -> "<html>502 Bad Gateway</html>", () -> payFails(a, TIMEOUT));
		with(BANK, r -> StubServer.aes(new JSONObject().put("retCode", "100001").put("retMsg", "系统繁忙")), () -> payFails(a, TIMEOUT));
		with(BANK, BillPayActivityTest::opened, () -> with("/tenant.php/home/rent/html5_pay", r -> StubServer.fail("签名失败"),
				() -> payFails(a, "房东暂无二级商户号，不能支付")));
	}

	@Test
	public void showsTheRentBillAndPaysItOffline() throws Exception {
		Activity a = open(BillPayActivity.class, "order_id", "5001", "7101", "2");
		assertEquals("3200|0|150|50|3400|2026-03-01至2026-03-31", text(a, R.id.bill_pay_rent) + "|" + text(a, R.id.bill_pay_deposit) + "|"
				+ text(a, R.id.bill_pay_propres) + "|" + text(a, R.id.bill_pay_net) + "|" + text(a, R.id.bill_pay_money) + "|" + text(a, R.id.add_time));
		payOffline(a, "order_id", "7101");
	}

	@Test
	public void onlinePaymentsGoNoFurtherThanTheStandIns() throws Exception {
		Activity a = open(BillPayActivity.class, "order_id", "5001", "7102", "1");
		pay(a, 2);
		Idle.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		pay(a, 1);
		assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
		pay(a, 0);
		assertEquals("账单尚未审核，不能支付", ShadowToast.getTextOfLatestToast());
		payByBank(open(BillPayActivity.class, "order_id", "5001", "7103", "2"));
	}
}

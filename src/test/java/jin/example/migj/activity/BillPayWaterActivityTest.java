package jin.example.migj.activity;

import static jin.example.migj.activity.BillPayActivityTest.open;
import static jin.example.migj.activity.BillPayActivityTest.payByBank;
import static jin.example.migj.activity.BillPayActivityTest.payOffline;
import static jin.example.migj.activity.BillPayActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class BillPayWaterActivityTest {

	@Before
	public void setUp() throws Exception {
		new BillPayActivityTest().setUp();
	}

	@Test
	public void showsTheWaterBillAndPaysIt() throws Exception {
		Activity a = open(BillPayWaterActivity.class, "we_order_id", "6001", "7201", "2");
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] { R.id.bill_pay_lastwater, R.id.bill_pay_nowwater, R.id.bill_pay_water, R.id.bill_pay_water_unit,
				R.id.bill_pay_water_money, R.id.bill_pay_lastele, R.id.bill_pay_nowele, R.id.bill_pay_ele, R.id.bill_pay_ele_unit,
				R.id.bill_pay_ele_money, R.id.bill_pay_money, R.id.add_time }) {
			shown.append(text(a, id)).append('|');
		}
		assertEquals("120|128|8|5.00|40.00|3050|3230|180|1.00|180.00|220.00|2026-02-01至2026-02-28|", shown.toString());
		payByBank(a);
		payOffline(a, "we_order_id", "7201");
	}
}

package jin.example.migj.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

import static jin.example.migj.activity.news.BillActivityTest.row;

@RunWith(RobolectricTestRunner.class)
public class BillFragmentTest {

	@Test
	public void theBillsTabDrawsTheUsersBills() throws Exception {
		StubServer.start();
		SharedPreferencesMgr.setString("id", "1001");
		SharedPreferencesMgr.setString("token", "");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BillFragment()).commitNow();
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.bill_list)).getRefreshableView();
		Idle.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("望京悦寓-1201|2026-03-01|2026-03-31|2026-02-25 10:00|3400|请及时支付|3月房租，请于3月5日前缴纳", row(list, 0));
		assertEquals("望京悦寓-1201|2026-02-01|2026-02-28|2026-03-01 09:00|220.00|请及时支付|-", row(list, 1));
		assertEquals(View.GONE, host.findViewById(R.id.bill_back).getVisibility());
	}
}

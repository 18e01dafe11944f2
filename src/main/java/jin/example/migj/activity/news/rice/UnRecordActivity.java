/*
 * Lists unsubscribe records through UnRecordAdapter, using two OrderEntty entries built in
 * initView with fixed names, start times and prices.
 */
package jin.example.migj.activity.news.rice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.UnRecordAdapter;
import jin.example.migj.entty.OrderEntty;

/**
 * 退餐记录
 */
public class UnRecordActivity extends Activity {
	private ListView mRecordListView;
	private List<OrderEntty> mList;
	private UnRecordAdapter mAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unrecord);
		initView();
	}

	private void initView() {
		mRecordListView = (ListView) findViewById(R.id.recordListView);
		// The list is filled before the adapter is created with this same list, so both entries
		// appear on the first draw without a notify call.
		mList = new ArrayList<OrderEntty>();
		OrderEntty info = new OrderEntty();
		info.setOrderName("酸辣面加火腿");
		info.setOrderStartTime("2017/11/01 16:27");
		info.setOrderPrice("26元");
		OrderEntty info1 = new OrderEntty();
		info1.setOrderName("香辣牛肉面");
		info1.setOrderStartTime("2017/11/01 16:28");
		info1.setOrderPrice("19元");
		mList.add(info);
		mList.add(info1);
		mAdapter = new UnRecordAdapter(this,mList);
		mRecordListView.setAdapter(mAdapter);
	}
	/**
	 * Finishes the activity when a view calls it.
	 */
	public void onBack(View view){
		finish();
	}
}

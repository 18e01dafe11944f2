/*
 * Shows two sample orders, built in code, through OrderAdapter; nothing is loaded from storage or
 * the network.
 */
package jin.example.migj.activity.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.OrderAdapter;
import jin.example.migj.entty.OrderEntty;

/**
 * 我的订单
 *
 */
public class OrderFragment extends Fragment {
	private View mView;
	
	private ListView mOrderListView;
	
	private OrderAdapter mAdapter;
	
	/**
	 * Holds the sample orders; the order in which they are added is the order shown.
	 */
	private List<OrderEntty> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_order, container, false);
		initView();
		return mView;
	}

	private void initView() {
		mOrderListView = (ListView) mView.findViewById(R.id.orderListView);
		
		mList = new ArrayList<OrderEntty>();
		// Each entry sets only a name and a start time. No other order fields are set here.
		OrderEntty info = new OrderEntty();
		info.setOrderName("担担面 四川味");
		info.setOrderStartTime("2017-10-26 15:51");
		
		OrderEntty info1 = new OrderEntty();
		info1.setOrderName("香辣牛肉面");
		info1.setOrderStartTime("2017-10-26 16:32");
		
		mList.add(info);
		mList.add(info1);
		// The adapter is given the filled list, so the list shows both orders as soon as the view
		// appears.
		mAdapter = new OrderAdapter(getActivity(), mList);
		mOrderListView.setAdapter(mAdapter);
	}
}

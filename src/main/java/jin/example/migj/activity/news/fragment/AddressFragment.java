/*
 * Shows a list of delivery addresses, with a row that opens the add-address screen. initView wires
 * the views and fills mList with four sample OrderEntty records before handing the list to
 * AddressAdapter. onClick sends taps on the add row to AddAddressActivity.
 */
package jin.example.migj.activity.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.news.rice.AddAddressActivity;
import jin.example.migj.adapter.AddressAdapter;
import jin.example.migj.entty.OrderEntty;

public class AddressFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private ListView mAddressListView;
	private AddressAdapter mAdapter;
	private List<OrderEntty> mList;
	private RelativeLayout mAddAddressLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_address, container, false);
		initView();
		return mView;
	}

	private void initView() {
		// The list is recreated on each onCreateView, so the sample rows do not pile up when the
		// view is rebuilt.
		mList = new ArrayList<OrderEntty>();
		mAddressListView = (ListView) mView.findViewById(R.id.addressListView);
		mAddAddressLayout = (RelativeLayout) mView
				.findViewById(R.id.addAddressLayout);
		mAddAddressLayout.setOnClickListener(this);

		List<OrderEntty> boyList = new ArrayList<OrderEntty>();
		// Indices 0 and 1 give two 先生 entries with contacts 测试用户0 and 测试用户1, each with an empty
		// phone.
		for (int i = 0; i < 2; i++) {
			OrderEntty info = new OrderEntty();
			info.setAddress("示例省示例市示例区示例路1号");
			info.setPhone("");
			info.setSex("先生");
			info.setContacts("测试用户" + i);
			boyList.add(info);
		}
		mList.addAll(boyList);

		List<OrderEntty> girlList = new ArrayList<OrderEntty>();
		// Starting at 2 continues the numbering, which produces 示例联系人2 and 示例联系人3, both marked 女士.
		for (int i = 2; i < 4; i++) {
			OrderEntty info = new OrderEntty();
			info.setAddress("示例省示例市示例街2号");
			info.setPhone("");
			info.setSex("女士");
			info.setContacts("示例联系人" + i);
			girlList.add(info);
		}
		mList.addAll(girlList);

		// The adapter is built only after both batches are added, so it sees all four entries in
		// that order.
		mAdapter = new AddressAdapter(getActivity(), mList);
		mAddressListView.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addAddressLayout:
			Intent intent = new Intent(getActivity(), AddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}

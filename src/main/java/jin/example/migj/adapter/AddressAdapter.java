/*
 * Adapts a list of OrderEntty address records to rows of the address layout, filling contact,
 * title, phone and address text. Rows are recycled: a row view is inflated only when the list
 * passes none, and its four text views are looked up once and kept in a ViewHolder tag.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.OrderEntty;

/**
 * Delivery addresses: contact, title (先生/女士), phone and address per row.
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderEntty> mList;

	public AddressAdapter(Context context, List<OrderEntty> list) {
		// The list is kept as passed, so changes to it show after notifyDataSetChanged.
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_address, parent, false);
			holder.contacts = (TextView) convertView.findViewById(R.id.contacts);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no lookup is repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntty info = mList.get(position);
		holder.contacts.setText(info.getContacts());
		holder.sex.setText(info.getSex());
		holder.phone.setText(info.getPhone());
		holder.address.setText(info.getAddress());
		return convertView;
	}

	static class ViewHolder {
		TextView contacts;
		TextView sex;
		TextView phone;
		TextView address;
	}
}

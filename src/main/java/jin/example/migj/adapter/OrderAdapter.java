/*
 * Adapts a list of OrderEntty orders to rows of the order layout, showing only the dish name and
 * start time. Rows are recycled through a ViewHolder tag, so a row view is inflated and searched
 * only when none is passed in.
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
 * 我的订单: the dish name and the time it was ordered.
 */
public class OrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderEntty> mList;

	public OrderAdapter(Context context, List<OrderEntty> list) {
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
		return position;
	}

	/**
	 * Other OrderEntty fields, such as price or address, are ignored here even when set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_order, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.goodsName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntty info = mList.get(position);
		holder.name.setText(info.getOrderName());
		holder.time.setText(info.getOrderStartTime());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView time;
	}
}

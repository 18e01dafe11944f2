/*
 * Adapts a list of GoodsEntty dishes to rows of the goods menu layout, one row per dish with its
 * name, description, sales text and price. Recycled rows reuse the text views found once at
 * inflation and kept in a ViewHolder tag, so getView only sets text on them.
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
import jin.example.migj.entty.GoodsEntty;

/**
 * Dishes of the meal menu: name, description, monthly sales and price.
 */
public class MenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GoodsEntty> mList;

	public MenuAdapter(Context context, List<GoodsEntty> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_goodsmenu, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.goodsName);
			holder.describe = (TextView) convertView.findViewById(R.id.showText);
			holder.sales = (TextView) convertView.findViewById(R.id.number);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsEntty info = mList.get(position);
		holder.name.setText(info.getGoodsName());
		holder.describe.setText(info.getGoodsDescribe());
		// The sales value is already display text, so it is set as it is.
		holder.sales.setText(info.getSalesVolume());
		// The price is kept without a unit, so the currency sign is added here.
		holder.price.setText("￥" + info.getGoodsPrice());
		return convertView;
	}

	/**
	 * Four text views found once per inflated row, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView name;
		TextView describe;
		TextView sales;
		TextView price;
	}
}

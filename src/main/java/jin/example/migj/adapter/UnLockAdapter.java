/*
 * Lists rooms that can be unlocked; each row shows room and building after fixed labels, with a
 * checked mark on the row at selectedIndex. Callers replace the data with Result and move the mark
 * with setSelectedIndex. Rows reuse views through a ViewHolder tag.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.UnLockEntty;

public class UnLockAdapter extends BaseAdapter {

	private List<UnLockEntty> unlocklist = new ArrayList<UnLockEntty>();
	private LayoutInflater mInflater = null;
	/**
	 * Starts at 0, so the first row shows checked before any selection is made.
	 */
	int selectedIndex = 0;
    Context context;

	/**
	 * Leaves the list empty, so getCount is 0 until Result gives one.
	 */
	public UnLockAdapter(Context context) {this.context=context;this.mInflater = LayoutInflater.from(context);}

	public UnLockAdapter(Context context, List<UnLockEntty> list) {
		this.context=context;
		this.unlocklist = list;
		this.mInflater = LayoutInflater.from(context);

	}
	
	/**
	 * Changes only the index; the mark moves on the next getView pass, for example after Result or
	 * notifyDataSetChanged.
	 */
	public void setSelectedIndex(int index) {
    	selectedIndex = index;
    }

    public void Result(List<UnLockEntty> list) {
        this.unlocklist = list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return unlocklist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final UnLockEntty unLockEntty = unlocklist.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null root, the layout_ attributes on the item's root are not applied by the
			// list.
			convertView = mInflater.inflate(R.layout.layout_unlock_list_item,
					null);
			viewHolder.suites_number = (TextView) convertView.findViewById(R.id.suites_number);
			viewHolder.building_number=(TextView) convertView.findViewById(R.id.building_number);
			viewHolder.checked = (ImageView) convertView.findViewById(R.id.checked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null suites_number or buildingName prints as "null" after its label.
		viewHolder.suites_number.setText("房间："+unLockEntty.suites_number);
       viewHolder.building_number.setText("楼盘："+unLockEntty.buildingName);
		if(selectedIndex == position){

			viewHolder.checked.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_wifi_yes));
		} else {
			viewHolder.checked.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_wifi_no));
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView suites_number;
		 public TextView building_number;
		public ImageView checked;
	}

}

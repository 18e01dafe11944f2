/*
 * Shows notices as rows with a message, a six-character slice of the time, a status label that is
 * shown or hidden, and an icon and tag chosen by the entry's stytle field. Each getView inflates a
 * fresh row. The view fields hold only the row most recently built.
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
import jin.example.migj.entty.PropertyEntty;

public class PropertyAdapter extends BaseAdapter {
	public List<PropertyEntty> propertyEntties = new ArrayList<PropertyEntty>();

	public Context context;
	private TextView property_mesage_tetle, property_time, property_notice_status, property_notice_style;
	private ImageView bull;

	/**
	 * Leaves the list empty, so getCount is 0 and nothing shows.
	 */
	public PropertyAdapter(Context context) {
		this.context = context;
	}

	public PropertyAdapter(Context context, List<PropertyEntty> propertyEntties) {
		this.context = context;
		this.propertyEntties = propertyEntties;
	}

	@Override
	public int getCount() {

		return propertyEntties.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.property_item, parent, false);
		property_mesage_tetle = (TextView) convertView.findViewById(R.id.property_mesage_tetle);
		property_time = (TextView) convertView.findViewById(R.id.property_time);
		property_notice_status = (TextView) convertView.findViewById(R.id.property_notice_status);
		bull = (ImageView) convertView.findViewById(R.id.bull);
		property_notice_style = (TextView) convertView.findViewById(R.id.property_notice_style);
		property_mesage_tetle.setText(propertyEntties.get(position).message);
		// Takes characters at indices 5 to 10. A time shorter than 11 characters throws
		// StringIndexOutOfBoundsException.
		property_time.setText(propertyEntties.get(position).time.substring(5, 11));
		// INVISIBLE rather than GONE keeps the label's space, so rows stay aligned whether or not
		// it shows. A null status throws at equals.
		if (propertyEntties.get(position).status.equals("1")){
			property_notice_status.setVisibility(View.VISIBLE);
		}else {
			property_notice_status.setVisibility(View.INVISIBLE);
		}

		// Only the exact string "1" picks the first icon and label. Any other value, including an
		// empty string, gets the second.
		if (propertyEntties.get(position).stytle.equals("1")){
			bull.setImageResource(R.drawable.notice_control_2);
			property_notice_style.setText("物管");
		}else {
			bull.setImageResource(R.drawable.notice_system_2);
			property_notice_style.setText("系统");
		}
		return convertView;
	}

}

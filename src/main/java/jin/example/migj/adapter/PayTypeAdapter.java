/*
 * Turns a list of payment-method entries into rows, each with a name, an icon chosen from the
 * entry's type, and a checked or unchecked mark. Callers swap the data with Result and pick a row
 * with setSelectedIndex. getView checks both that index and each entry's click__status to decide
 * the mark. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.PayTypeEntty;

public class PayTypeAdapter extends BaseAdapter {

	private List<PayTypeEntty> paytypelists = new ArrayList<PayTypeEntty>();
	private LayoutInflater mInflater = null;
	/**
	 * -1 means no row is selected by index, because no position can equal it.
	 */
	int selectedIndex = -1; 
	private Context   context;
	
	public PayTypeAdapter(Context context, List<PayTypeEntty> list) {
		this.paytypelists = list;
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
	}

	public int getCount() {
		return paytypelists.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the entry at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	 /**
	  * Does not redraw by itself; the new mark shows only when getView runs again, for example
	  * after notifyDataSetChanged.
	  */
	 public void setSelectedIndex(int index) {
	    	selectedIndex = index;
	    }

    /**
     * Keeps the given list object itself rather than copying it, then asks the attached view to
     * redraw.
     */
    public void Result(List<PayTypeEntty> list) {
        this.paytypelists = list;
        notifyDataSetChanged();
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final PayTypeEntty payTypeEntty = paytypelists.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_pay_type_list_item,
					null);
			viewHolder.typeImg=(ImageView) convertView.findViewById(R.id.typeImg);
			viewHolder.typeName=(TextView) convertView.findViewById(R.id.typeName);
			viewHolder.typeChecked = (ImageView) convertView.findViewById(R.id.typeChecked);
			// Storing the holder as the tag lets a recycled view skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.typeName.setText(payTypeEntty.name);
		Log.i("payTypeEntty.type","payTypeEntty.type:"+payTypeEntty.type);
        // Any type other than the four cases gets the same icon as "xianxia". A null type throws
        // NullPointerException in the string switch.
        switch (payTypeEntty.type){
            case "xianxia":
                viewHolder.typeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.tenants_xianxia));
                break;
            case "e":
                viewHolder.typeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.tenants_ezhang));
                break;
            case "alipay":
                viewHolder.typeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.tenants_zhifu));
                break;
            case "weixin":
                viewHolder.typeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.tenants_weixin));
                break;
            default:
                viewHolder.typeImg.setImageDrawable(context.getResources().getDrawable(R.drawable.tenants_xianxia));
                break;

        }
        // click__status is reset as soon as the row is drawn, so it checks the row for that one
        // draw only. For example, an entry with the flag set and selectedIndex -1 shows checked,
        // then unchecked on its next redraw.
        if(selectedIndex == position||payTypeEntty.click__status){
			payTypeEntty.click__status=false;
			viewHolder.typeChecked.setImageDrawable(context.getResources().getDrawable(R.drawable.tenants_yes));
		} else {
			viewHolder.typeChecked.setImageDrawable(context.getResources().getDrawable(R.drawable.tenants_no));
		}


		return convertView;
	}

	static class ViewHolder {
        public ImageView typeImg;
        public TextView typeName;
		public ImageView typeChecked;
	}

}

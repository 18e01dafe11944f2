/*
 * Lists repair orders, mapping each order's order_style code to a category label and icon. Each
 * row also shows the time, building and room, remarks and the assigned repairer. Views are
 * recycled through a RepairOrderHolder tag, so each bind writes over the previous order's values.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.BillEntty;

public class RepairOrderAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater mInflater;
    private List<BillEntty> mList;

    public RepairOrderAdapter(Context context,List<BillEntty> list){
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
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
        RepairOrderHolder holder = null;
        if (convertView == null) {
            holder = new RepairOrderHolder();
            convertView = mInflater.inflate(R.layout.layout_repairorder, parent, false);
            holder.repairTpyeText = (TextView) convertView.findViewById(R.id.repairTpyeText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
            holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
            holder.repairName = (TextView) convertView.findViewById(R.id.repairName);
            holder.flagImg=(ImageView) convertView.findViewById(R.id.flagImg);
            convertView.setTag(holder);
        } else {
            holder = (RepairOrderHolder) convertView.getTag();
        }

        BillEntty info = mList.get(position);
        // Codes "1", "2" and "3" each set a label and a background, tested as separate ifs. Any
        // other code sets neither, so the row keeps what the reused view last showed. A null
        // order_style throws at the first equals.
        if(info.order_style.equals("1")){
            holder.repairTpyeText.setText("水电");
            holder.flagImg.setBackgroundResource(R.drawable.hydro_icon_elec);

        }
        if(info.order_style.equals("2")){
            holder.repairTpyeText.setText("网络");
            holder.flagImg.setBackgroundResource(R.drawable.fault_icon_wifi_2);

        }
        if(info.order_style.equals("3")){
            holder.repairTpyeText.setText("其他");
            holder.flagImg.setBackgroundResource(R.drawable.hydro_icon_other);

        }
        // Joins the two time fields with one space; a null field prints as "null".
        holder.timeText.setText(info.addtime+" "+info.add_time);
        // Building name and room are joined with no separator.
        holder.titleText.setText(info.building_name+info.roomId );
        holder.contentText.setText(info.remarks);
        // The literal string "null", not a Java null, marks an order with no repairer and shows
        // the pending label. A Java null repairName throws at equals.
        if(info.repairName.equals("null")){
            holder.repairName.setText("待分配");
        }else {
            holder.repairName.setText(info.repairName);
        }
        return convertView;
    }


    public class RepairOrderHolder {
        private TextView repairTpyeText;
        private TextView timeText;
        private TextView titleText;
        private TextView contentText;
        private TextView repairName;
        private ImageView flagImg;

    }
}

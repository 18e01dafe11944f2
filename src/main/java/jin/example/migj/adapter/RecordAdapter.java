/*
 * Binds WateleEntty records to rows showing electricity, water, an address made of building plus
 * room, and an end time. Rows are recycled with a RecordHolder stored as the view's tag. Every
 * field is written on each bind, with empty text standing in for missing data.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.WateleEntty;

public class RecordAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater mInflater;
    private List<WateleEntty> mList;

    public RecordAdapter(Context context,List<WateleEntty> list){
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
        // Unlike several other adapters here, this returns the entry itself.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;
        if(convertView==null) {
            holder = new RecordHolder();
            // Inflating against parent with attachToRoot false keeps the row root's layout params
            // and leaves attaching to the list.
            convertView = mInflater.inflate(R.layout.layout_record,parent,false);
            holder.water=(TextView) convertView.findViewById(R.id.waterText);
            holder.electricity=(TextView) convertView.findViewById(R.id.electricityText);
            holder.address=(TextView) convertView.findViewById(R.id.addressText);
            holder.time=(TextView) convertView.findViewById(R.id.timeText);
            convertView.setTag(holder);
        }else{
            holder = (RecordHolder)convertView.getTag();
        }
        WateleEntty info=  mList.get(position);
        String ele=info.getUserele();
        // An empty value empties the TextView, so a recycled row keeps nothing of its last entry.
        if(!TextUtils.isEmpty(ele)){
            holder.electricity.setText(ele);
        }else{
            holder.electricity.setText("");
        }
        String water=info.getUserwater();
        if(!TextUtils.isEmpty(water)){
            holder.water.setText(water);
        }else{
            holder.water.setText("");
        }
        String address=info.getBuilding_name();
        // The room is used only when the building name is present. A null room after a non-empty
        // building appends the text "null" through string concatenation.
        String roomNum=info.getRoomnNumber();
        if(!TextUtils.isEmpty(address)){
         holder.address.setText(address+roomNum);
        }else{
            holder.address.setText("");
        }
        String time=info.getEndTime();
        // The end time is shown exactly as stored, with no trimming or formatting.
        if(!TextUtils.isEmpty(time)){
            holder.time.setText(time);
        }else{
            holder.time.setText("");
        }

        return convertView;
    }
    public class RecordHolder {
        private TextView electricity;
        private TextView time;
        private TextView address;
        private TextView water;

    }
}

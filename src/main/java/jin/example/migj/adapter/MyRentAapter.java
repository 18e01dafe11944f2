/*
 * Drives an expandable list whose groups are AllBillEntty entries and whose children are each
 * group's billEnttyies. A group header reads stapy: "1" shows "房租账单" (rent bill), anything else
 * "水电账单" (water and power bill). Each child shows a building-room label, start and end dates, the
 * rent_total_cost amount and an icon picked by its group's stapy, so every child of a group shares
 * one icon. View lookups go into shared fields on every call, so they only reflect the view filled
 * last.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.AllBillEntty;

public class MyRentAapter extends BaseExpandableListAdapter{
    private List<AllBillEntty> allbillEntties=new ArrayList<AllBillEntty>();
    private Context context;
    private TextView  rent_roomNum, rent_startTime, rent_endTime, rent,all_bull_type;
    private ImageView billImg;
    public MyRentAapter(Context context){
        this.context=context;
    }
    public MyRentAapter(Context context,List<AllBillEntty> list){
        this.context=context;
        this.allbillEntties=list;
    }
    @Override
    public int getGroupCount() {
        return allbillEntties.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from that group's billEnttyies list, which must not be null.
        return allbillEntties.get(groupPosition).billEnttyies.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Reports stable ids, and every id given is simply the group or child position.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertview, ViewGroup parent) {
        if(convertview==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertview=inflater.inflate(R.layout.rent_pa_item,parent,false);
        }
            all_bull_type= (TextView) convertview.findViewById(R.id.all_bull_type);
            // A null stapy would throw here; only the exact text "1" counts as rent.
            all_bull_type.setText(allbillEntties.get(groupPosition).stapy.equals("1")?"房租账单":"水电账单");
        return convertview;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertview, ViewGroup parent) {
        if(convertview==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertview=inflater.inflate(R.layout.rent_item,parent,false);
        }
                rent_roomNum= (TextView) convertview.findViewById(R.id.rent_roomNum);
                rent_startTime= (TextView) convertview.findViewById(R.id.rent_startTime);
                rent_endTime= (TextView) convertview.findViewById(R.id.rent_endTime);
                rent= (TextView) convertview.findViewById(R.id.rent);
                billImg= (ImageView) convertview.findViewById(R.id.billImg);
                rent_roomNum.setText(allbillEntties.get(groupPosition).billEnttyies.get(childPosition).building_name+"-"+allbillEntties.get(groupPosition).billEnttyies.get(childPosition).roomnNumber);
                // Start and end times need at least 10 characters each and keep only "yyyy-MM-dd";
                // unlike the bill list, an empty time is not checked and throws.
                rent_startTime.setText(allbillEntties.get(groupPosition).billEnttyies.get(childPosition).timeStart.substring(0,10));
                rent_endTime.setText(allbillEntties.get(groupPosition).billEnttyies.get(childPosition).timeEnd.substring(0,10));
                // Only rent_total_cost is shown for children, whichever type the group is.
                rent.setText(allbillEntties.get(groupPosition).billEnttyies.get(childPosition).rent_total_cost);
                String stapy=allbillEntties.get(groupPosition).stapy;
                // The icon follows the group's stapy, not any field of the child bill.
                if(stapy.equals("1")){
                    billImg.setImageResource(R.drawable.bill_rent_r);

                }else{
                    billImg.setImageResource(R.drawable.bill_hydropower_r);
                }
        return convertview;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

/*
 * Lists repair requests, showing a category word from type, the appointment and time slot, room
 * number, building, the assigned keeper and a photo. The photo URL is http_host joined directly to
 * images_url and loaded through Universal Image Loader's shared instance. Each getView looks the
 * row's views up into shared fields and fills them immediately, so the fields only reflect the row
 * bound last.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.MaintenanceEntty;

public class MaintenanceAdpter extends BaseAdapter {
    private List<MaintenanceEntty> maintenanceEntties=new ArrayList<MaintenanceEntty>();
    private Context context;
    private TextView maintenance_time,maintenance_roomname,maintenance_buildname,
            maintenance_type,repairNameText;
    private ImageView repairImg;

    /**
     * Leaves the default empty list, so this adapter reports no rows.
     */
    public MaintenanceAdpter(Context context){
        this.context=context;

    }
    public MaintenanceAdpter(Context context,List<MaintenanceEntty> list){
        this.context=context;
        this.maintenanceEntties=list;
    }
    @Override
    public int getCount() {
        return maintenanceEntties.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot get the entity through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        if(convertview==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertview=inflater.inflate(R.layout.maintenance_item,parent,false);
        }
        maintenance_time= (TextView) convertview.findViewById(R.id.maintenance_time);
        maintenance_roomname= (TextView) convertview.findViewById(R.id.maintenance_roomname);
        maintenance_buildname= (TextView) convertview.findViewById(R.id.maintenance_buildname);
        maintenance_type= (TextView) convertview.findViewById(R.id.content);
        repairImg= (ImageView) convertview.findViewById(R.id.repairImg);
        repairNameText= (TextView) convertview.findViewById(R.id.repairNameText);
        // Types outside "1" to "3" set no category text, so a recycled row keeps its previous
        // word.
        if ("1".equals(maintenanceEntties.get(position).type)){//报事类别(1.水电2.网络3.其他)
                maintenance_type.setText("水电");
        }
        if ("2".equals(maintenanceEntties.get(position).type)){
            maintenance_type.setText("网络");

        }
        if ("3".equals(maintenanceEntties.get(position).type)){
            maintenance_type.setText("其他");
        }

        // Joins the appointment date and time_point with one space between them.
        maintenance_time.setText(maintenanceEntties.get(position).appointment+" "+maintenanceEntties.get(position).time_point);
        maintenance_roomname.setText(maintenanceEntties.get(position).suites_number);
        maintenance_buildname.setText(maintenanceEntties.get(position).building_name);

        String name=maintenanceEntties.get(position).keeper_name;
        // The literal text "null" marks an unassigned request and shows "待分配" (awaiting
        // assignment); a real null would throw.
        if (name.equals("null")){
            repairNameText.setText("待分配");
        }else{
            repairNameText.setText(name);
        }
        String http_host=maintenanceEntties.get(position).http_host;
        // No separator is added between host and path, so http_host + images_url must already form
        // the full address: host "H/" and path "p.jpg" give "H/p.jpg".
        ImageLoader.getInstance().displayImage(http_host+maintenanceEntties.get(position).images_url, repairImg);
            return convertview;
    }
}

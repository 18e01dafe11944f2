/*
 * Lists rooms with room number, building name and the first image of each room, loaded through
 * FinalBitmap. Every getView inflates a new row and looks up its views into shared fields,
 * ignoring any recycled view.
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
import jin.example.migj.entty.RoomEntty;

import net.tsz.afinal.FinalBitmap;

public class MyHomeAdapter extends BaseAdapter{
    private List<RoomEntty> roomEntties=new ArrayList<RoomEntty>();
    private Context context;
    private TextView myhome_roomname, myhome_buildname;
    private ImageView room_img;
    private FinalBitmap bitmap;
    /**
     * Leaves the default empty list, so this adapter reports no rows.
     */
    public MyHomeAdapter(Context context){
        this.context=context;
    }
    public MyHomeAdapter(Context context,List<RoomEntty> list){
        this.context=context;
        this.roomEntties=list;
    }
    @Override
    public int getCount() {
        return roomEntties.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself boxed as an Integer, not the RoomEntty.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
         // A new row is inflated on each call because the passed convertview is overwritten before
         // use.
         LayoutInflater inflater = LayoutInflater.from(context);
        convertview = inflater.inflate(R.layout.room_item,parent,false);
        bitmap=FinalBitmap.create(context);
        myhome_roomname = (TextView) convertview.findViewById(R.id.myhome_roomname);
        myhome_buildname = (TextView) convertview.findViewById(R.id.myhome_buildname);
        room_img= (ImageView) convertview.findViewById(R.id.room_img);
        // Only the first image is used; an empty list or an empty thumb_url leaves the image view
        // as the layout defines it, and a null thumb_url would throw.
        if (roomEntties.get(position).imagelist.size() > 0) {
            if (!roomEntties.get(position).imagelist.get(0).thumb_url.equals("")) {
                        System.out.println(roomEntties.get(position).imagelist.get(0).thumb_url);
                        bitmap.display(room_img, roomEntties.get(position).imagelist.get(0).thumb_url);
            }
        }
        myhome_roomname.setText(roomEntties.get(position).roomNum);
        myhome_buildname.setText(roomEntties.get(position).buildingName);

        return convertview;
    }
}

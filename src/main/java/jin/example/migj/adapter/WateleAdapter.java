/*
 * Lists WateleEntty entries as rows with a start date, an end date and building-room. A
 * convertView passed in is reused, but the three views are looked up again on every call and kept
 * in fields.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.WateleEntty;

public class WateleAdapter extends BaseAdapter{
    public List<WateleEntty> wateleEntties = new ArrayList<WateleEntty>();

    Context context;
    private TextView waele_buname,watele_statime,watele_endtime;
    public WateleAdapter(Context context) {

        this.context = context;
    }

    public WateleAdapter(Context context, List<WateleEntty> wateleEntties) {

        this.context = context;
        this.wateleEntties = wateleEntties;
    }

    @Override
    public int getCount() {
        return wateleEntties.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.watele_item, parent, false);
        }
        watele_statime=(TextView)convertView.findViewById(R.id.watele_statime);
        watele_endtime=(TextView)convertView.findViewById(R.id.watele_endtime);
        waele_buname=(TextView)convertView.findViewById(R.id.waele_numesddf);

        // Keeps only the first ten characters of each time. A time shorter than ten characters
        // throws StringIndexOutOfBoundsException.
        watele_statime.setText(wateleEntties.get(position).starTime.substring(0,10));
        watele_endtime.setText(wateleEntties.get(position).endTime.substring(0,10));
        // Joins building and room with a hyphen; for example, building "A" and room "101" give
        // "A-101".
        waele_buname.setText(wateleEntties.get(position).building_name+"-"+wateleEntties.get(position).roomnNumber);

        return convertView;
    }
}

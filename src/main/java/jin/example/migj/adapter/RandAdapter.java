/*
 * Fills a list of RandEntty rows with name, classification, price, a ten-character time and a
 * thumbnail loaded through afinal's FinalBitmap. With status 0, which both shorter constructors
 * leave in place, tapping a row's money1 area opens RandDetailsActivity with that entry as a
 * serializable extra, then clears MainActivity.isOther. Every getView reassigns the view fields,
 * so they refer only to the row built last.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.MainActivity;
import jin.example.migj.activity.RandDetailsActivity;
import jin.example.migj.entty.RandEntty;

import net.tsz.afinal.FinalBitmap;

/**
 * 发现页面数据适配器
 *
 */
public class RandAdapter extends BaseAdapter {

    private List<RandEntty> randEntties = new ArrayList<RandEntty>();
    private Context context;

    RelativeLayout homepage_money1;
    TextView homepage_adapter_time, homepage_adapter_money, homepage_adapter_type, homepage_adapter_name;
    ImageView homepage_money1_img;
    LinearLayout linearLayout;

    /**
     * 0 enables the row click. Any other value, set only through the three-argument constructor,
     * leaves rows without a click listener.
     */
    int status = 0;
    private FinalBitmap bitmap;

    public RandAdapter(Context context) {
        this.context = context;

    }

    public RandAdapter(Context context, List<RandEntty> randEntties) {
        this.context = context;
        this.randEntties = randEntties;

    }

    public RandAdapter(Context context, List<RandEntty> randEntties, int status) {
        this.context = context;
        this.randEntties = randEntties;
        this.status = status;
    }

    @Override
    public int getCount() {
        return randEntties.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so entries can't be reached
     * through them.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.found_adapter_item, parent, false);

        //initialize view
        homepage_money1 = (RelativeLayout) convertView.findViewById(R.id.money1);
        homepage_adapter_time = (TextView) convertView.findViewById(R.id.adapter_time);
        homepage_adapter_money = (TextView) convertView.findViewById(R.id.adapter_money);
        homepage_adapter_type = (TextView) convertView.findViewById(R.id.adapter_type);
        homepage_adapter_name = (TextView) convertView.findViewById(R.id.adapter_name);
        homepage_money1_img = (ImageView) convertView.findViewById(R.id.money1_img);

        // A new FinalBitmap is created every time a row is built.
        bitmap = FinalBitmap.create(context);
        //set data to the view
        homepage_adapter_name.setText(randEntties.get(position).name);
        homepage_adapter_type.setText(randEntties.get(position).classification);
        homepage_adapter_money.setText(randEntties.get(position).price);
        // An empty addtime leaves the time text as the layout sets it. Otherwise addtime needs at
        // least ten characters for substring(0, 10).
        if (!randEntties.get(position).addtime.equals("")) {
            homepage_adapter_time.setText(randEntties.get(position).addtime.substring(0, 10));
        }

        bitmap.display(homepage_money1_img, randEntties.get(position).thumb_url);


        if (status == 0) {
            //添加点击事件
            homepage_money1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // position is final and captured, so the click reads randEntties.get(position)
                    // from the list as it stands at click time.
                    Intent intent = new Intent(context, RandDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The entry must be Serializable; it travels under the key "randEntty".
                    bundle.putSerializable("randEntty", randEntties.get(position));
                    intent.putExtras(bundle);

                    System.out.println("到下一个界面的对象数据-->" + randEntties.get(position));

                    context.startActivity(intent);
                    // isOther is a static field on MainActivity, set after startActivity returns.
                    MainActivity.isOther = false;

                }
            });


        }
        return convertView;
    }

}

/*
 * A RecyclerView adapter that lists RandEntty items with name, classification, price, a date and a
 * thumbnail loaded through FinalBitmap. Tapping an item's homepage_money1 area puts that entity,
 * serialized, into a Bundle and starts RandDetailsActivity, then sets the static
 * MainActivity.isOther to false. View lookups happen once per created item view in MyViewHolder;
 * onBindViewHolder only fills them.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.MyViewHolder> implements View.OnClickListener{
	/**
	 * Stays empty when the one-argument constructor is used, so that adapter shows no items.
	 */
	private List<RandEntty> randEntties=new ArrayList<RandEntty>();
	private Context context;
	private FinalBitmap bitmap;
	public HomePageAdapter(Context context){
		this.context=context;
	}
	public HomePageAdapter(Context context,List<RandEntty> randEntties) {
		this.context=context;
		this.randEntties=randEntties;
	}

	@Override
	public int getItemCount() {
		return randEntties.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder,final int position) {
		// A FinalBitmap is obtained on every bind; the field just keeps the latest one.
		bitmap=FinalBitmap.create(context);
		holder.homepage_adapter_name.setText(randEntties.get(position).name);
		holder.homepage_adapter_type.setText(randEntties.get(position).classification);
		holder.homepage_adapter_money.setText(randEntties.get(position).price);
		// Shows the first 10 characters of addtime ("yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd"),
		// so addtime must hold at least 10.
		holder.homepage_adapter_time.setText(randEntties.get(position).addtime.substring(0,10));

		bitmap.display(holder.homepage_money1_img,randEntties.get(position).thumb_url);
		// The final position is captured at bind time and picks which entity is sent when clicked.
		holder.homepage_money1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,RandDetailsActivity.class); 
                Bundle bundle=new Bundle();  
                // The details screen reads the item under the key "randEntty".
                bundle.putSerializable("randEntty",randEntties.get(position));  
                intent.putExtras(bundle);
               System.out.println("到下一个界面的对象数据-->"+randEntties.get(position));
				context.startActivity(intent);
				// Set after startActivity is called, so the flag changes while the details screen
				// is being launched.
				MainActivity.isOther=false;
			}
		});
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.home_page_adapter, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onClick(View v) {

	}
	/**
	 * Each holder finds its views once when created; linearLayout is never assigned here and stays
	 * null.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView homepage_money1_img;
		TextView homepage_adapter_name,homepage_adapter_type,homepage_adapter_money,homepage_adapter_time;
		LinearLayout linearLayout;
		RelativeLayout homepage_money1;
		public MyViewHolder(View itemView) {
			super(itemView);
			homepage_money1= (RelativeLayout) itemView.findViewById(R.id.homepage_money1);
			homepage_adapter_time= (TextView) itemView.findViewById(R.id.homepage_adapter_time);
			homepage_adapter_money= (TextView) itemView.findViewById(R.id.homepage_adapter_money);
			homepage_adapter_type= (TextView) itemView.findViewById(R.id.homepage_adapter_type);
			homepage_adapter_name= (TextView) itemView.findViewById(R.id.homepage_adapter_name);
			homepage_money1_img= (ImageView) itemView.findViewById(R.id.homepage_money1_img);

		}
	}
}

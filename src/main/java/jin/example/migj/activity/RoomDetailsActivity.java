/*
 * Shows one rented room passed in as the serializable intent extra "roomEntty": lease dates, room
 * data, a contact name and mobile, the building, and a grid of thumbnail images. onCreate binds
 * the views, attaches GridAdapter and fills the text fields only when the extra is present. The
 * handler maps message codes to the outcome of ending a contract. Code 100 closes the dialog, sets
 * result code 1 and finishes; codes 101 and -101 close the dialog and show a failure toast.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.DateUtilsl;

import net.tsz.afinal.FinalBitmap;

/**查看房间详情*/
public class RoomDetailsActivity extends Activity implements View.OnClickListener{
	private LinearLayout room_details_back;
	private TextView room_details_startTime,room_details_endtTime,room_detaiils_num2,room_detaiils_num;
	private TextView room_detaiils_type,room_detaiils_describe,room_detaiils_mj,room_detaiils_rent;
	private TextView room_detaiils_yafu,room_detaiils_pei;
	private GridView room_detaiils_pic;
	private GridAdapter adapter;//网格适配器
	private TextView room_detaiils_name,room_detaiils_phone,room_detaiils_builname,room_detaiils_builadress;
	/**
	 * Replaced in onCreate by the intent extra, which may be null; showUi and GridAdapter both
	 * read this field.
	 */
	private  RoomEntty roomEntty=new RoomEntty();
	private ProgressDialog pd;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络", 3000).show();
				break;
			case 100:
				pd.dismiss();
				// Result code 1 reaches a caller that started this screen for a result.
				setResult(1);
				Toast.makeText(getApplicationContext(), "解除合约成功", 3000).show();
				finish();
				break;
			case 101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "解除合约失败", 3000).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		if (pd == null) {
			pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// A null extra leaves the grid empty, because getCount returns 0, and leaves the text
		// views as the layout sets them.
		roomEntty=(RoomEntty) getIntent().getSerializableExtra("roomEntty");
		initView();
		if(roomEntty!=null)showUi();

	}

	private void initView() {
		setContentView(R.layout.acrivity_room_details);
		room_details_back=(LinearLayout) findViewById(R.id.room_details_back);//返回
		room_details_startTime=(TextView) findViewById(R.id.startTimeText);//开始时间
		room_details_endtTime=(TextView) findViewById(R.id.endTimeText);//结束时间
		room_detaiils_num2=(TextView) findViewById(R.id.room_detaiils_num2);//房间号(详细介绍)
		room_detaiils_num=(TextView) findViewById(R.id.room_details_num);//房间号（简单概述）
		room_detaiils_type=(TextView) findViewById(R.id.room_detaiils_type);//房间户型
		room_detaiils_describe=(TextView) findViewById(R.id.room_detaiils_describe);//房源描述
		room_detaiils_mj=(TextView) findViewById(R.id.room_detaiils_mj);//房屋面积
		room_detaiils_rent=(TextView) findViewById(R.id.room_detaiils_rent);//租金
		room_detaiils_yafu=(TextView) findViewById(R.id.room_detaiils_yafu);//押付
		room_detaiils_pei=(TextView) findViewById(R.id.room_detaiils_pei);//房源配置
		room_detaiils_pic=(GridView) findViewById(R.id.room_detaiils_pic);//房源图片(GridView)
		// The adapter reads roomEntty directly, so it is built only after the extra has been read.
		adapter=new GridAdapter(this);
		room_detaiils_pic.setAdapter(adapter);
		room_detaiils_name=(TextView) findViewById(R.id.room_detaiils_name);//用户名
		room_detaiils_phone=(TextView) findViewById(R.id.room_detaiils_phone);//手机号
		room_detaiils_builname=(TextView) findViewById(R.id.room_detaiils_builname);//楼盘名称
		room_detaiils_builadress=(TextView) findViewById(R.id.room_detaiils_builadress);//楼盘位置
		room_details_back.setOnClickListener(this);

	}
	private void showUi(){
		// Lease times must be integer strings, since Integer.valueOf throws NumberFormatException
		// on anything else; the int is then formatted by DateUtilsl.
		room_details_startTime.setText(DateUtilsl.getDateToString(Integer.valueOf(roomEntty.lease_start_time)));
		room_details_endtTime.setText(DateUtilsl.getDateToString(Integer.valueOf(roomEntty.lease_end_time)));
		room_detaiils_num2.setText(roomEntty.roomNum);
		// The short heading joins the building name and room number with a hyphen; building "A"
		// and room "101" give "A-101".
		room_detaiils_num.setText(roomEntty.buildingName+"-"+roomEntty.roomNum);
		room_detaiils_type.setText(roomEntty.roomType);
		room_detaiils_mj.setText(roomEntty.roomMj+"平方米");
		room_detaiils_rent.setText(roomEntty.roomRent+"元");
		room_detaiils_yafu.setText(roomEntty.pressure+"元");
		room_detaiils_pei.setText(roomEntty.roomPeiz);
		room_detaiils_describe.setText(roomEntty.desces);
		room_detaiils_name.setText(roomEntty.name);
		room_detaiils_phone.setText(roomEntty.mobile);
		room_detaiils_builname.setText(roomEntty.buildingName);
		room_detaiils_builadress.setText(roomEntty.buildingAddress);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_details_back:
			finish();
			break;

		default:
			break;
		}
	}


	/** 网格适配器 */
	public class GridAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private FinalBitmap finalBitmap;
		public GridAdapter(Context context){
			this.context=context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// One cell per image in the room's list; none without a room.
			return roomEntty == null ? 0 : roomEntty.imagelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A FinalBitmap is obtained on every call and used to load the thumbnail from its URL
			// into the holder's image.
			finalBitmap=FinalBitmap.create(context);
			ViewHolder holder;
			// Cells are recycled. A view is inflated only when none is passed in, and its
			// ViewHolder is stored as the tag so later calls skip findViewById.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.room_gridview, parent, false);
				holder = new ViewHolder();
				holder.image=(ImageView) convertView.findViewById(R.id.room_pic_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(roomEntty.imagelist.size()>0){
				// An empty thumb_url skips loading, so the cell keeps whatever image it already
				// shows.
				if(!roomEntty.imagelist.get(position).thumb_url.equals("")){
					finalBitmap.display(holder.image,roomEntty.imagelist.get(position).thumb_url);	
					System.out.println("开始时间(房间图片)："+"-------------------"+roomEntty.imagelist.get(position).thumb_url);
				}

			}

			return convertView;
		}
		/**
		 * Caches the cell's image view so a recycled cell can reuse it.
		 */
		public class ViewHolder {
			public ImageView image;
		}
	}

}

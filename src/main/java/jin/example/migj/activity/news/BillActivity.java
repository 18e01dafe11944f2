/*
 * Screen that lists the tenant's bills in a pull-to-refresh list. Every onResume, and every pull
 * from the top, calls postBill. postBill checks connectivity, posts the stored id and token
 * asynchronously, parses the reply into BillEntty objects and posts them to the handler, which
 * runs on the main thread and updates the list, the empty-state layout and the progress dialog.
 * The adapter reports taps through billClic, which records the row. When the static posiChange is
 * true, onStart marks that row as paid and redraws.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.MyRentActivity;
import jin.example.migj.adapter.BillAdapter;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshBase;
import jin.example.migj.library.PullToRefreshListView;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends Activity implements BillAdapter.BillInterface {
	private ProgressDialog pd;
	private PullToRefreshListView bill_list;
	private BillAdapter adapter;
	/**
	 * This is the adapter's own backing list. It is only changed in place, so the adapter keeps
	 * seeing the same object.
	 */
	private List<BillEntty> billEntties = new ArrayList<BillEntty>();
	/**
	 * This is true until the first pull-to-refresh. While it is true, a load with i == 1 shows pd
	 * and later dismisses it.
	 */
	private boolean showProgress=true;
	private LinearLayout bill_one;
	private TextView bill_deles;
	private static final int UPDATE_ADAPTER =17;//更新适配器
	public static boolean payis=false;
	/**
	 * Row index last tapped, or -1 when no row is waiting for onStart.
	 */
	private int position=-1;
	/**
	 * Read and cleared in onStart; when it is true, the tapped bill is marked paid.
	 */
	public static boolean posiChange=false;
	private final String mPageName = "BillActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
		setContentView(R.layout.fragment_bill);
		initView();
	}

	public void initView() {
		// The dialog is built once and reused by every later load.
		if(pd == null){
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		bill_list=(PullToRefreshListView) findViewById(R.id.bill_list);
		bill_one=(LinearLayout) findViewById(R.id.bill_one);
		bill_deles=(TextView) findViewById(R.id.bill_deles);
		adapter = new BillAdapter(this, billEntties);
		ListView mListView = bill_list.getRefreshableView();
		mListView.setDivider(null);
		mListView.setAdapter(adapter);
		bill_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置可以下拉刷新
        bill_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {//刷新监听
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only pulls from the top reload. showProgress is cleared first so this load and all
				// later ones skip the dialog.
				if (refreshView.isHeaderShown()) {
					showProgress=false;
					bill_list.getLoadingLayoutProxy(true, false);
					postBill(1);
				}
			}
		});
        bill_deles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BillActivity.this,MyRentActivity.class));
				
			}
		});
	}
	//账单详情返回
	public void onBack(View view){
		finish();
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Request error. The dialog is dismissed only when showProgress says it may have been shown;
			// a pull's refresh indicator stops.
			case -101://请求出错
				if (showProgress) {
					pd.dismiss();
				}
				bill_list.onRefreshComplete();
				bill_one.setVisibility(View.VISIBLE);
				Toast.makeText(BillActivity.this, "网路访问超时，请检查你的网络", 3000).show();
				break;
			// No bill array came back. The current rows are left as they are and the empty-state
			// layout is shown.
			case 101://无账单数据
				bill_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				bill_one.setVisibility(View.VISIBLE);
				break;
			case UPDATE_ADAPTER:
				// The list is cleared and refilled in place because the adapter holds this same
				// list. An empty array leaves the list empty.
				List<BillEntty> bills=(List<BillEntty>) msg.obj;
				billEntties.clear();
				if (bills.size()>0) {
					if (adapter != null) {
						billEntties.addAll(bills);
					}
				}
				adapter.notifyDataSetChanged();
				bill_list.onRefreshComplete();
				bill_one.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 网络请求账单列表
	 */
	private void postBill(final int i) {
		// When offline, the pull indicator stops, the empty state is shown and nothing is sent.
		// The dialog has not been shown yet at this point.
		if(!Network.checkNetWork(BillActivity.this)){
			bill_list.onRefreshComplete();
			bill_one.setVisibility(View.VISIBLE);
			Toast.makeText(BillActivity.this, "请检查您的网络", 3000).show();
			return;
		}
		String id= SharedPreferencesMgr.getString("id","");
		String token=SharedPreferencesMgr.getString("token","");
		// The form body is built by plain concatenation of the stored id and token. Empty values
		// are sent if none are stored.
		String params="id="+id+"&token="+token;//信息
		try {
			String address ="https://app.rental.example/tenant.php/home/rent/rent_lists";
			// The same test guards the dismiss in the reply, so the dialog is shown and closed in
			// pairs.
			if(i==1&&showProgress){//第一次进来
				pd.show();
			}
			HttpUtils.doPostAsyn(address, params,handler, new HttpUtils.CallBack (){

				@Override
				public void onRequestComplete(String result) {
					String bizconten=null;
                    // Valid JSON is used as is. Anything else is decrypted; a reply that can't
                    // be decrypted is handled as a failed request (-101).
                    if(Constants.isJSONValid3(result)) {//判断是否为Json格式
                    	bizconten=result;
                    }else { // 进行解密
						try {
							AESCrypt aesCrypt = new AESCrypt();
							bizconten = aesCrypt.decrypt(result);
						} catch (Exception e1) {
							e1.printStackTrace();
							handler.sendEmptyMessage(-101);
							return;
						}
					}
					// The message starts bare, so the no-array case only has to set a what code.
					// It is replaced when a list is found.
					Message msgs=new Message();
					if(i==1&&showProgress){
						// The dialog closes before parsing, so it closes even if the JSON later
						// fails to parse.
						pd.dismiss();
					}
					if(!result.equals("")){
						try {
							// Bills come from the "resulf" array of the reply object. opt getters
							// turn absent keys into empty strings, or 0 for w_e_remark. For
							// example, a reply of {"resulf":[]} yields an empty list that is sent
							// as UPDATE_ADAPTER, which empties the list and hides the empty-state
							// layout.
							JSONArray jsonArray=new JSONObject(bizconten).optJSONArray("resulf");
							if(jsonArray!=null){
								List<BillEntty> billEntties=new ArrayList<>();
								for(int j=0;j<jsonArray.length();j++){
									JSONObject jsonObject=jsonArray.optJSONObject(j);
									BillEntty billEntty=new BillEntty();
									billEntty.order_id=jsonObject.optString("order_id");//账单id
									billEntty.we_order_id=jsonObject.optString("we_order_id");//账单编号
									billEntty.roomId=jsonObject.optString("suites_id");//房间id
									billEntty.roomnNumber=jsonObject.optString("suites_number");//房间号码
									billEntty.timeStart=jsonObject.optString("time_start");//开始时间
									billEntty.timeEnd=jsonObject.optString("time_end");//结束时间
									billEntty.w_e_remark=jsonObject.optInt("w_e_remark");//水电费标识
									billEntty.order_style=jsonObject.optString("order_style");//类型
									billEntty.building_name=jsonObject.optString("building_name");//公寓
									billEntty.rent_total_cost=jsonObject.optString("rent_total_cost");//租金
									billEntty.electric_total_money=jsonObject.optString("all_total_money");//水电
									billEntty.payment_type=jsonObject.optString("payment_type");//支付类型
									billEntty.addtime=jsonObject.optString("addtime");//时间戳
									billEntty.add_time=jsonObject.optString("add_time");//出账单时间
									billEntty.remarks=jsonObject.optString("remarks");//备注
									billEntties.add(billEntty);
								}
								// The new list travels as obj and is read back in the
								// UPDATE_ADAPTER case.
								msgs=handler.obtainMessage(UPDATE_ADAPTER,billEntties);
								
							}else {
								msgs.what=101;
							}
							handler.sendMessage(msgs);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}});
		} catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
    }

	@Override
	public void onResume() {
		// The bills reload on every return to this screen.
		postBill(1);
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	/**
	 * 列表点击触发事件
	 */
	@Override
	public void billClic(int position) {
		// This only records the index; onStart applies it.
		this.position=position;

	}
	/**
	 * 支付状态改变时，把所选账单标记为已支付
	 */
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so the paid mark is applied before postBill reloads the
		// list. position must still index billEntties. That row gets payment_type "2", and the
		// pending index is reset to -1.
		if(posiChange){
			posiChange=false;
			if(position!=-1){
				billEntties.get(position).payment_type="2";
				position=-1;
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}

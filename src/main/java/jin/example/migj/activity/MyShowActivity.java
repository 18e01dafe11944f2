/*
 * Shows the user's saved list in a pull-to-refresh list, one page per request. Pulling down resets
 * page to 1 and marks the list for clearing; pulling up keeps it and asks for the current page.
 * postData posts the user id and page, fills randEntties in the callback and sends a code to
 * handler. handler advances page after each successful load, refreshes the adapter and ends the
 * refresh animation. isTost decides whether a reply without a list gives a toast or the
 * empty-state layout.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.RandAdapter;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshBase;
import jin.example.migj.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShowActivity extends Activity{
	
	private PullToRefreshListView show_list;
	
	private List<RandEntty> randEntties = new ArrayList<RandEntty>();
	private RandAdapter adapter;
	private ProgressDialog pd;
	private LinearLayout show_back;
	public LinearLayout myshow_one;
	/**
	 * Next page to request; starts at 1, rises by one on each code 100 and returns to 1 on a
	 * pull-down.
	 */
	private int page = 1;
	/**
	 * False only for the first load from onCreate; any pull sets it, so an empty reply then gives
	 * a toast instead of the empty view.
	 */
	private boolean isTost = false;
	// 是否需要清空集合
	private boolean updown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// Must run before postData, which reads "id" from these preferences.
		SharedPreferencesMgr.init(this, "preference");
		GjApplication.getInstance().addActivity(this);
		initView();
		postData();
	}
	
	private void initView() {
		setContentView(R.layout.activity_myshow);
		show_list = (PullToRefreshListView) findViewById(R.id.show_list);
		ListView list = show_list.getRefreshableView();
		myshow_one = (LinearLayout) findViewById(R.id.myshow_one);
		list.setDividerHeight(0);
		show_back = (LinearLayout) findViewById(R.id.show_back);
		adapter = new RandAdapter(this, randEntties);
		list.setAdapter(adapter);
		show_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// BOTH enables pull-down refresh at the top and pull-up loading at the bottom, separated
		// by isFooterShown below.
		show_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		show_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A visible footer means pull-up: the current page is appended without clearing.
				if (refreshView.isFooterShown()) {
					isTost = true;
					updown = false;
					show_list.getLoadingLayoutProxy(false, true);
					// 最底下加载，往上下
					// 调用加载数据方法
					postData();
				} else {
					// 这个就是下拉刷新
					show_list.getLoadingLayoutProxy(true, false);
					// 调用加载数据方法
					isTost = true;
					// Pull-down: restart at page 1 and have the callback clear the old rows, so
					// they stay visible until new data arrives.
					page = 1;
					updown = true;
					postData();
				}
			}
		});
		
	}
	
	
	private void postData() {
		if (!Network.checkNetWork(this)) {

			Toast.makeText(this, "请检查您的网络", 3000).show();

		} else {
			// With id 5 and page 2 the body is "user_id=5&page=2".
			String pers = "user_id=" + SharedPreferencesMgr.getString("id", "")
					+ "&page=" + page;// 需要id
			try {
				System.out.println("获取我的收藏列表提交数据--》" + pers);
				String url = "https://app.rental-portal.example/tenant.php/home/products/hide_list";
				System.out.println("接口--》" + url);
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("收藏列表返回数据--》" + result);
						Message message = new Message();
						if (!result.equals("")) {
							pd.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("status").equals(
										"success")) {
									// Set before the list is checked, so a missing "list" changes
									// it to 200 and page is not advanced.
									message.what = 100;
									JSONObject resultObject = jsonObject.optJSONObject("resulf");
									JSONArray jsonArray = resultObject.optJSONArray("list");

									if (jsonArray != null) {
										// Cleared only now, after a successful reply, so a failed
										// pull-down keeps the old rows.
										if (updown) {
											randEntties.clear();
										}
										 for (int i = 0; i < jsonArray.length(); i++) {
											 JSONObject jsonObje = jsonArray.optJSONObject(i);
											 RandEntty randEntty = new RandEntty();
											 randEntty.addtime = jsonObje.optString("addtime");
											 randEntty.classification = jsonObje.optString("classification");
											 randEntty.descs = jsonObje.optString("descs");
											 JSONObject jsonimg = jsonObje.optJSONObject("images_list");
											 if(jsonimg != null){
												 randEntty.thumb_url = jsonimg.optString("thumb_url");
												 randEntty.url = jsonimg.optString("url");
											 }
											 randEntty.name = jsonObje.optString("name");
											 randEntty.price = jsonObje.optString("price");
											 randEntty.randId = jsonObje.optString("id");
											 randEntty.user_id = jsonObje.optString("user_id");
											 randEntties.add(randEntty);
										 }
									} else {
										message.what = 200;
									}
								}
								
								// If status is not "success", what stays 0 and the handler's
								// default case ignores it.
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// The first load uses page 1 and then page is 2; a pull-up asks for 2 and, on
				// success, moves it to 3.
				page++;
				adapter.notifyDataSetChanged();
				show_list.onRefreshComplete();
				myshow_one.setVisibility(View.GONE);
				break;
			case 200:
				// Empty result after a pull: toast only; on the first load, the empty-state layout
				// is shown instead.
				if (isTost) {
					Toast.makeText(getApplicationContext(), "无更多数据", 3000)
							.show();
				} else {
					myshow_one.setVisibility(View.VISIBLE);
				}
				show_list.onRefreshComplete();
				break;
			case -101:
				pd.dismiss();
				show_list.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络",
						3000).show();
				break;
			default:
				break;
			}
		}

	};
}

/*
 * Shows a paged product list loaded by POST with a min_id page number. A pull-down reloads from
 * page 1, and a pull-up appends the next page. postRand sends the current page. Its callback
 * parses rows into randEntties and posts a code, and handler advances page, redraws, and shows the
 * empty view or a toast. The first load on creation runs only if setUserVisibleHint had marked the
 * fragment visible.
 */
package jin.example.migj.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.RandAdapter;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.library.PullToRefreshBase;
import jin.example.migj.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 发现-乐拼*/
public class FoundFragment1 extends Fragment {
	private PullToRefreshListView found_list;
	private LinearLayout found_layout1;// 空时显示
	/**
	 * page is the next page to ask for and rises by one after each reply that handler treats as
	 * code 100.
	 */
	private int page = 1,count_page=1;// 页数，总页数
	/**
	 * False until the first pull, so the first load never shows the "no more data" toast.
	 */
	private boolean isTost = false;
	private List<RandEntty> randEntties = new ArrayList<>();
	private RandAdapter adapter;
	/**
	 * True means the next successful reply replaces the list instead of appending to it.
	 */
	private boolean updown = false;// 记录刷新
	protected boolean isVisible;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.found_adapter1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// setUserVisibleHint only records the flag, so becoming visible later does not start a
		// load here.
		if (isVisible) {
			postRand();
		} else {
			found_layout1.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (this.getUserVisibleHint()) {
			isVisible = true;
		} else {
			isVisible = false;
		}
	}

	private void initView() {
		found_list = (PullToRefreshListView) getView().findViewById(R.id.found_list1);
		found_layout1 = (LinearLayout) getView().findViewById(R.id.found_layout1);
		ListView mListView = found_list.getRefreshableView();
		mListView.setDividerHeight(0);
		adapter = new RandAdapter(getActivity(), randEntties);
		mListView.setAdapter(adapter);
		// 设置上拉刷新或下拉刷新
		found_list.setMode(PullToRefreshBase.Mode.BOTH);
		found_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A footer pull keeps page and sets updown false, so the rows are appended. A
				// header pull resets page to 1 and sets updown, so the first page replaces the
				// list.
				if (refreshView.isFooterShown()) {
					isTost = true;
					updown = false;
					found_list.getLoadingLayoutProxy(false, true);
					postRand();
				} else {
					found_list.getLoadingLayoutProxy(true, false);
					isTost = true;
					page = 1;
					count_page=1;
					updown=true;//决定刷新时是否清空list
					postRand();
				}
			}
		});
	}

	/**
	 * 产品列表：tenant.php/home/products/products_list post请求 参数：min_id(页码)
	 */
	private void postRand() {

		if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
			found_list.onRefreshComplete();
		} else {
			// Example: after two successful loads page is 3, so the body is min_id=3.
			String pers = "min_id=" + page;
			String url;
			try {

				System.out.println("获取产品列表提交数据--》" + pers);
				url = "https://app.rental.example/tenant.php/home/products/products_list";
				System.out.println("接口--》" + url);

				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("产品列表返回数据--》" + result);
						final Message message = new Message();
						if (!result.equals("")) {

							try {
								JSONObject js = new JSONObject(result);
								// getString throws when "status" is missing, and so does
								// getJSONObject when "resulf" is; the catch then sends -101. Any
								// other status sends -101 as well.
								String status = js.getString("status");
								if (status.equals("success")) {
									message.what = 100;
									JSONObject jso = js.getJSONObject("resulf");
									// optInt gives 0 when "count_page" is missing.
									count_page=jso.optInt("count_page");
									JSONArray arrayJSON = jso.optJSONArray("list");
									if (arrayJSON != null) {
										// updown is not reset here. It stays true until a footer
										// pull sets it false, so every reply after a header pull
										// clears the list.
										if (updown) {
											randEntties.clear();
										}
										for (int i = 0; i < arrayJSON.length(); i++) {
											JSONObject json = arrayJSON.optJSONObject(i);
											RandEntty entty = new RandEntty();
											entty.addtime = json.optString("addtime");
											entty.classification = json.optString("classification");
											entty.descs = json.optString("descs");
											entty.username = json.optString("username");

											// images_list is optional; without it, thumb_url and
											// url keep whatever values the new entity starts with.
											JSONObject jsonimg = json.optJSONObject("images_list");
											if (jsonimg != null) {
												entty.thumb_url = jsonimg.optString("thumb_url");
												entty.url = jsonimg.optString("url");

											}
											entty.name = json.optString("name");
											entty.price = json.optString("price");
											entty.randId = json.optString("id");
											entty.user_id = json.optString("user_id");
											randEntties.add(entty);
										}
									} else {
										// 200: a successful status with no "list" array, which
										// handler treats as the end of the data.
										message.what = 200;
									}
								} else {
									message.what = -101;
								}

								handler.sendMessage(message);

							} catch (JSONException ee) {

								ee.printStackTrace();
								handler.sendEmptyMessage(-101);
							}

						} else {
							handler.sendEmptyMessage(-101);
						}

					}
				});
			} catch (RuntimeException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return;// 页面已离开时丢弃回复
			switch (msg.what) {
			case 100:
				// 加载更多
				page++;
				adapter.notifyDataSetChanged();
				found_list.onRefreshComplete();
				found_layout1.setVisibility(View.GONE);
				break;
			case 200:
				// 数据全部加载
				if (isTost) {
					Toast.makeText(getActivity(), "无更多数据", 3000).show();
				}
				found_list.onRefreshComplete();
				found_layout1.setVisibility(View.GONE);
				break;
			// A failed request (from HttpUtils), an empty or unreadable reply, or an error status.
			case -101:
				// The rows are left in place and page is unchanged, so the next footer pull asks
				// for the same page again.
				found_layout1.setVisibility(View.VISIBLE);
				found_list.onRefreshComplete();
				Toast.makeText(getActivity(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			}
		}
	};

}

/*
 * Shows the user's repair reservations in a list. The list is fetched when the view is created,
 * and fetched again on resume while the isCancleRepairSuccess preference is true. getOrder posts
 * the stored user_id and token. The HttpUtils callback parses the reply into BillEntty rows and
 * posts them to handler, which refills mList and refreshes the adapter, or shows the empty layout
 * when the content array is missing or empty. Tapping a row opens RepairDetailes with that row's
 * order_sn.
 */
package jin.example.migj.activity.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.news.RepairDetailes;
import jin.example.migj.adapter.RepairOrderAdapter;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门户 维修预约订单 
 */
public class RepairOrderFragment extends Fragment {
	/**
	 * Message code for a parsed, non-empty list; the empty case is signalled with 100 instead.
	 */
	private static final int UPDATE_ADAPTER = 17;
	private LinearLayout mEmptyLayout;
	private ListView mOrderListView;
	private View mView;
	private RepairOrderAdapter mAdapter;
	/**
	 * Backing list handed to mAdapter; it is cleared and refilled in place so the adapter keeps
	 * seeing the same list object.
	 */
	private List<BillEntty> mList = new ArrayList<BillEntty>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_order, container, false);
		initView();
		// initView must run first, because the handler that receives this request's result touches
		// mAdapter, mOrderListView and mEmptyLayout.
		getOrder();
		return mView;
	}

	private void initView() {
		mOrderListView = (ListView) mView.findViewById(R.id.orderListView);
		mEmptyLayout = (LinearLayout) mView.findViewById(R.id.emptyLayout);
		mAdapter = new RepairOrderAdapter(getActivity(), mList);
		mOrderListView.setAdapter(mAdapter);
		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						RepairDetailes.class);
				// position indexes mList, which is the adapter's own list, and order_sn holds the
				// server's maintenance_id.
				intent.putExtra("maintenance_id", mList.get(position).order_sn);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is only read here and never reset in this class, so while it stays true every
		// resume fetches the list again.
		if (SharedPreferencesMgr.getBoolean("isCancleRepairSuccess", false)) {
			getOrder();
		}
	}

	/**
	 * 获取所有报修信息
	 */
	private void getOrder() {
		// Form-encoded body; missing preferences fall back to empty values, and the request is
		// still sent.
		String pers = "user_id=" + SharedPreferencesMgr.getString("id", "")
				+ "&token=" + SharedPreferencesMgr.getString("token", "");
		try {
			String url = "https://admin.example/api/AppEncryption/reservation_list";
			// handler is also passed to HttpUtils, and the callback below sends its own result
			// message to that same handler.
			HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					String contents = null;
					// The reply may be plain or AES-encrypted. Valid JSON is used as is, and
					// anything else is decrypted first; a reply that can't be decrypted is
					// dropped, like a failed request.
					if (Constants.isJSONValid3(result)) {
						contents = result;
					} else {
						try {
							AESCrypt aesCrypt = new AESCrypt();
							contents = aesCrypt.decrypt(result);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					
					try {
						// A plain Message serves the empty case; the non-empty case replaces it
						// with one from obtainMessage so it carries the list.
						Message message = new Message();
						JSONObject object = new JSONObject(contents);
						JSONArray content = object.optJSONArray("content");
						if (content != null && content.length() > 0) {
							List<BillEntty> list = new ArrayList<BillEntty>();
							// Each array element becomes one row; optString returns an empty
							// string for a missing key, so a partial entry still yields a row.
							for (int i = 0; i < content.length(); i++) {
								JSONObject obj = content.optJSONObject(i);
								String time_point = obj.optString("time_point");
								String type = obj.optString("type");
								String appointment = obj
										.optString("appointment");
								String maintenance_id = obj
										.optString("maintenance_id");
								String details = obj.optString("details");
								String suites_number = obj
										.optString("suites_number");
								String building_name = obj
										.optString("building_name");
								String keeper_name = obj
										.optString("keeper_name");
								// Server fields land under other names, for example time_point in
								// add_time, appointment in addtime, type in order_style and
								// keeper_name in repairName.
								BillEntty info = new BillEntty();
								info.roomId = suites_number;
								info.building_name = building_name;
								info.remarks = details;
								info.order_sn = maintenance_id;
								info.add_time = time_point;
								info.addtime = appointment;
								info.order_style = type;
								info.repairName = keeper_name;
								list.add(info);
							}
							message = handler.obtainMessage(UPDATE_ADAPTER,
									list);
						} else {
							// No content array or an empty one: code 100 hides the list and shows
							// the empty layout.
							message.what = 100;
						}
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives results from the request callback and applies them on the thread that created this
	 * handler.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ADAPTER:
				List<BillEntty> list = (List<BillEntty>) msg.obj;
				// Cleared before refilling so a repeated fetch replaces the rows instead of
				// appending to them.
				mList.clear();
				if (list.size() > 0 && mAdapter != null) {
					mList.addAll(list);
				}
				mOrderListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case 100:
				mOrderListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

}

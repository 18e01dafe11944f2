/*
 * Shows a feedback form: a grid of feedback types loaded from a server, plus fields to post a
 * message with a contact and one chosen type. onCreate opens the "preference" store, registers
 * with GjApplication, requests the types and binds the adapter to the shared argreeEntty list.
 * Both requests send the stored id and token, decrypt the reply with AESCrypt and report through
 * handler. On those codes, 100 refreshes the grid, 200 and 201 show tip, 200 also closes the
 * screen, and -101 shows a network error. MobclickAgent page tracking runs in onResume and
 * onPause.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.argreeGridviewAdapter;
import jin.example.migj.entty.argreeEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.whilte.NoScrollGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArgreeActivity extends Activity {

	/**
	 * This list backs the grid adapter. The feedback-type reply fills it and the submit reads it,
	 * and the item click listener keeps chex true on at most one entry.
	 */
	List<argreeEntty> argreeEntty = new ArrayList<argreeEntty>();
	private NoScrollGridView argree_gridView;
	private argreeGridviewAdapter adapter;
	private EditText argree_phone, argree;
	private Button argree_post;
	private LinearLayout argree_back;
	private ProgressDialog pd;
	/**
	 * This is the page name sent to MobclickAgent in both onResume and onPause, so each page start
	 * has a matching end.
	 */
	private final String mPageName = "ArgreeActivity";
	/**
	 * tip holds the server text from the last submit reply. It is set before message 200 or 201 is
	 * sent, so the handler shows this reply's text.
	 */
	String tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟统计场景类型
		MobclickAgent.setScenarioType(this,
				MobclickAgent.EScenarioType.E_UM_NORMAL);
		SharedPreferencesMgr.init(this, "preference");
		GjApplication.getInstance().addActivity(this);
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		initView();
		// The request is asynchronous. It appends types to argreeEntty, which the adapter below
		// wraps, and message 100 then refreshes the grid.
		postFeedback();
		adapter = new argreeGridviewAdapter(this, R.layout.item_argree,
				argreeEntty);

		argree_gridView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initView() {
		setContentView(R.layout.activity_argree);
		argree_gridView = (NoScrollGridView) findViewById(R.id.argree_gridView);
		argree_phone = (EditText) findViewById(R.id.argree_phone);
		argree = (EditText) findViewById(R.id.argree);
		argree_post = (Button) findViewById(R.id.argree_post);
		argree_back = (LinearLayout) findViewById(R.id.argree_back);

		argree_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap toggles the tapped item and clears all others, so at most one type is
				// chosen, and tapping the chosen one again leaves none.
				for (int i = 0; i < argreeEntty.size(); i++) {
					if (i == position) {// 设置已选中的状态
						argreeEntty.get(position).chex = !argreeEntty.get(
								position).chex;
					} else {// 设置其他为未选中
						argreeEntty.get(i).chex = false;
					}

				}
				adapter.notifyDataSetChanged();

			}
		});
		argree_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postFeet();
			}
		});
		argree_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 与服务器交互的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				adapter.notifyDataSetChanged();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), tip,
						4000).show();
				finish();
				break;
			case 201:
				Toast.makeText(getApplicationContext(), tip,
						4000).show();
				break;
			// -101 dismisses pd here. For a parsed submit reply, the callback dismisses pd itself
			// before sending 200 or 201.
			case -101:// 网络连接错误
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试",
						3000).show();
				break;
			}
		}
	};

	/**
	 * 投诉建议
	 */
	private void postFeet() {
		String phone = argree_phone.getText().toString();
		String mess = argree.getText().toString();
		String styleId = "";

		// This takes the id of the checked type. With none checked, styleId stays empty and the
		// submit is refused below.
		for (int i = 0; i < argreeEntty.size(); i++) {
			if (argreeEntty.get(i).chex) {
				styleId = argreeEntty.get(i).feedbaceId;
			}
		}
		// The checks run in order: network, contact, message, type. The first failure shows a
		// toast and returns before pd is shown.
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(ArgreeActivity.this, "请检查您的网络",
					3000).show();
			return;
		}
		if (phone.equals("")) {
			Toast.makeText(this, "联系方式不能为空", 3000).show();
			return;
		}
		if (mess.equals("")) {
			Toast.makeText(this, "意见信息不能为空", 3000).show();
			return;
		}
		if (styleId.equals("")) {
			Toast.makeText(this, "请选择反馈类型", 3000).show();
			return;
		}

		// {"main":"意见","feedback_style_id":"意见反馈类型编号","contact_information":"联系方式","user_id":"用户id","token":"token"}

		JSONObject jsonPost = new JSONObject();// 存放请求的参数

		pd.show();
		try {
			// user_id and token come from the "preference" store opened in onCreate, and missing
			// values are sent as empty strings.
			jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
			jsonPost.put("token", SharedPreferencesMgr.getString("token", ""));
			jsonPost.put("main", mess);
			jsonPost.put("contact_information", phone);
			jsonPost.put("feedback_style_id", styleId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String url = "https://app.rental-portal.example/tenant.php/home/notice/feedback";

			HttpUtils.doPostAsyn(url, jsonPost.toString(), handler,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {

							String content = null;
							try {
								// 解密返回数据
								AESCrypt baseCrypt = new AESCrypt();
								content = baseCrypt.decrypt(result);

							} catch (Exception e) {
								// An unreadable reply is reported like a failed request.
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
							Message message = new Message();
							try {
								// The empty check is on the raw reply. For an empty reply
								// message.what stays 0, which no handler case matches, so nothing
								// visible happens.
								if (!result.equals("")) {

									JSONObject json = new JSONObject(content);

									String status = json
											.optString("status");

									pd.dismiss();

									if (status.equals("success")) {

										message.what = 200;

									} else {
										message.what = 201;

									}
									tip = json.optString("resulf");
								}

								handler.sendMessage(message);

							} catch (JSONException e) {
								// If the reply decrypts but is not valid JSON, it is only logged:
								// no message is sent and pd stays shown.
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
	 * 获取反馈类型
	 */
	private void postFeedback() {

		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(ArgreeActivity.this, "请检查您的网络",
					3000).show();
			return;
		}
		// {"id":"用户id","token":"token"}
		JSONObject jsonPost = new JSONObject();// 存放请求的参数

		try {
			// This request sends the user under "id", while the submit sends it under "user_id".
			jsonPost.put("id", SharedPreferencesMgr.getString("id", ""));
			jsonPost.put("token", SharedPreferencesMgr.getString("token", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String url = "https://app.rental-portal.example/tenant.php/home/notice/feedback_style";

			HttpUtils.doPostAsyn(url, jsonPost.toString(), handler,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {

							String content = null;
							try {
								// 解密返回数据
								AESCrypt baseCrypt = new AESCrypt();
								content = baseCrypt.decrypt(result);

							} catch (Exception e) {
								// An unreadable reply is reported like a failed request.
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
							Message message = new Message();
							try {
								if (!result.equals("")) {

									JSONObject json = new JSONObject(content);

									JSONArray styleArray = json
											.optJSONArray("resulf");
									// Without an array under "resulf", message.what stays 0 and
									// the grid is not refreshed. Each element becomes an entry
									// from its "name" and "feedback_style_id", added after any
									// entries already in the list.
									if (styleArray != null) {
										message.what = 100;

										for (int i = 0; i < styleArray
												.length(); i++) {
											argreeEntty argreeEntty = new argreeEntty();
											JSONObject object = styleArray
													.getJSONObject(i);
											argreeEntty.message = object
													.optString("name");
											argreeEntty.feedbaceId = object
													.optString("feedback_style_id");
											ArgreeActivity.this.argreeEntty
													.add(argreeEntty);
										}

									}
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

}

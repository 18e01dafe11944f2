/*
 * Shows the tenant's personal page, where each tappable row opens another screen and the
 * utilities, repair and housekeeper rows depend on data fetched from the server. On every resume
 * it loads the avatar, fills the name from preferences and sends three asynchronous POSTs: the
 * suite list, the housekeeper phone and the notice counts. Each reply is read as plain JSON or
 * decrypted with AESCrypt, then parsed. The results go into fields or preferences, and a what-code
 * is posted to the shared handler, which updates isRoom, the avatar or the notice badge. The bill
 * badge appears from a stored flag or a broadcast, and tapping the bill row hides it.
 */
package jin.example.migj.activity.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import jin.example.migj.R;
import jin.example.migj.activity.AddWateleActivity;
import jin.example.migj.activity.ArgreeActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.PropertyActivity;
import jin.example.migj.activity.RepairActivity;
import jin.example.migj.activity.WiFiPwdActivity;
import jin.example.migj.activity.news.BillActivity;
import jin.example.migj.activity.news.GuideActivity;
import jin.example.migj.activity.news.MoreActivity;
import jin.example.migj.activity.news.MySuiteActivity;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.PostPic;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.CircleImageView;
import jin.example.migj.view.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; initView looks up every child view in it, so initView can only
	 * run after inflation.
	 */
	private View mView;

	private TextView mNameText;

	// 头像
	private CircleImageView mAvatar;

	/**
	 * The bill row; it holds the bill badge that the receiver and onResume show.
	 */
	private RelativeLayout mBillText;

	/**
	 * The rows that can be tapped; all of them use this fragment as their listener, so onClick
	 * tells them apart by view id.
	 */
	private LinearLayout mGuideText, mMoreText, mContactText, mFailureText,
			mWiFiText, mRoomText, mHydropowerText, mFeedbackText;

	private ImageView mMessageImg;

	// 管家电话
	private String mPhone;

	/**
	 * Static, so the value is shared by every instance and outlives a recreated fragment in the
	 * same process. The suite-list reply sets it through handler codes 3000, 3001 and 1001. It
	 * decides whether the utilities and repair rows open their screens.
	 */
	public static boolean isRoom = false;

	/**
	 * mNotice is the unread-notice badge driven by handler code 200; mBillNoticeStatus is the bill
	 * badge.
	 */
	private TextView mNotice, mBillNoticeStatus;

	/**
	 * Written by the worker thread in loadingHead just before it posts 101. The handler reads it
	 * in case 101 and hands it to the avatar view.
	 */
	private Bitmap headBit;

	private DynamicBroadcast mDynamicBroadcast;// 广播接收者

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_my, container, false);
		initView();
		return mView;
	}

	private void initView() {
		mRoomText = (LinearLayout) mView.findViewById(R.id.roomLayout);

		mBillText = (RelativeLayout) mView.findViewById(R.id.billLayout);

		mHydropowerText = (LinearLayout) mView
				.findViewById(R.id.hydropowerLayout);

		mFailureText = (LinearLayout) mView.findViewById(R.id.failureLayout);

		mContactText = (LinearLayout) mView.findViewById(R.id.contactLayout);

		mWiFiText = (LinearLayout) mView.findViewById(R.id.WiFiLayout);

		mFeedbackText = (LinearLayout) mView.findViewById(R.id.feedbackLayout);

		mGuideText = (LinearLayout) mView.findViewById(R.id.guideLayout);

		mMoreText = (LinearLayout) mView.findViewById(R.id.moreLayout);

		mAvatar = (CircleImageView) mView.findViewById(R.id.avatar);

		mNameText = (TextView) mView.findViewById(R.id.nameText);

		mMessageImg = (ImageView) mView.findViewById(R.id.messageImg);

		mNotice = (TextView) mView.findViewById(R.id.property_notice_status);

		mBillNoticeStatus = (TextView) mView
				.findViewById(R.id.bill_notice_status);

		mRoomText.setOnClickListener(this);

		mBillText.setOnClickListener(this);

		mHydropowerText.setOnClickListener(this);

		mFailureText.setOnClickListener(this);

		mContactText.setOnClickListener(this);

		mWiFiText.setOnClickListener(this);

		mFeedbackText.setOnClickListener(this);

		mGuideText.setOnClickListener(this);

		mMoreText.setOnClickListener(this);

		mAvatar.setOnClickListener(this);

		mNameText.setOnClickListener(this);

		mMessageImg.setOnClickListener(this);

		// Created before registration; onDestroy unregisters it only if this field is non-null.
		mDynamicBroadcast = new DynamicBroadcast();// 广播接收者

		// Registers on the host activity, so the receiver lives as long as the activity does.
		// onDestroy removes it.
		registerBoradcastReceiver();
	}

	// 判断WiFi是否开启
	public static boolean checkWifi(Activity activity) {
		// The result depends only on isWifiEnabled: with Wi-Fi switched on but no network joined
		// it still returns true. onResume uses it to decide whether to download the avatar.
		WifiManager mWifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		boolean bConnected = false;

		int ipAddress = 0;
		WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
		if (wifiinfo != null) {
			ipAddress = wifiinfo.getIpAddress();
		}
		if (mWifiManager.isWifiEnabled()) {
			System.out.println("**** WIFI is on");
			bConnected = true;
		} else {
			System.out.println("**** WIFI is off");
		}
		return bConnected;
	}

	@Override
	public void onClick(View v) {
		// Both the avatar and the name open the profile screen with request code 1. When that
		// screen returns, onActivityResult reloads the avatar.
		switch (v.getId()) {
		case R.id.roomLayout:
			Intent intent4 = new Intent(getActivity(), MySuiteActivity.class);
			startActivity(intent4);
			break;
		case R.id.messageImg:
			Intent intent5 = new Intent(getActivity(), PropertyActivity.class);
			startActivity(intent5);
			break;
		case R.id.avatar:
			Intent intent10 = new Intent(getActivity(), PersonMageActivity.class);
			startActivityForResult(intent10, 1);
			break;
		case R.id.nameText:
			Intent intent6 = new Intent(getActivity(), PersonMageActivity.class);
			startActivityForResult(intent6, 1);
			break;
		case R.id.billLayout:
			// Hides the badge and clears isOrderShow before the bill screen opens, so the next
			// onResume does not show the badge again. Only a new broadcast or a stored true flag
			// brings it back.
			mBillNoticeStatus.setVisibility(View.GONE);
			SharedPreferencesMgr.setBoolean("isOrderShow", false);
			Intent intent = new Intent(getActivity(), BillActivity.class);
			startActivity(intent);
			break;
		case R.id.hydropowerLayout:
			// isRoom comes from the latest suite-list reply. If it is false, a toast says no suite
			// is bound and no screen opens.
			if (isRoom) {
				Intent intent2 = new Intent(getActivity(),
						AddWateleActivity.class);
				startActivity(intent2);
			} else {
				Toast.makeText(getActivity(), "您还未绑定套间，不能录入水电", 5000).show();
			}
			break;
		case R.id.failureLayout:
			if (isRoom) {
				Intent intent3 = new Intent(getActivity(), RepairActivity.class);
				startActivity(intent3);
			} else {
				Toast.makeText(getActivity(), "您还未绑定套间，不能报修故障", 5000).show();
			}
			break;
		case R.id.WiFiLayout:
			Intent intent7 = new Intent(getActivity(), WiFiPwdActivity.class);
			startActivity(intent7);
			break;
		case R.id.contactLayout:
			// mPhone is set only after getData's reply parsed a phone field. Until then this row
			// shows a toast instead of the dialog.
			if (mPhone == null) {
				Toast.makeText(getActivity(), "您还未绑定套间，不能联系管家", 5000).show();
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				builder.setMessage("管家");
				builder.setTitle("提示");
				builder.setPositiveButton("拨号",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reads mPhone when the button is pressed, not when the dialog was
								// built.
								call(mPhone);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		case R.id.feedbackLayout:
			Intent intent9 = new Intent(getActivity(), ArgreeActivity.class);
			startActivity(intent9);
			break;
		case R.id.guideLayout:
			Intent intent11 = new Intent(getActivity(), GuideActivity.class);
			startActivity(intent11);
			break;
		case R.id.moreLayout:
			Intent intent13 = new Intent(getActivity(), MoreActivity.class);
			startActivity(intent13);
			break;
		}
	}

	private void call(String phone) {
		// ACTION_CALL starts the call straight away, without the dialer's confirmation. The
		// platform only allows this when the app holds the call-phone permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));
		startActivity(intent);
	}

	/**
	 * 打开拨号界面
	 * 
	 * @param phone
	 */
	public void dial(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in, and the user still has to press
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phone));
		// NEW_TASK lets the dialer start as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The only dispatcher for every reply: 101 shows the downloaded avatar, 200 refreshes the
	 * notice badge, and 3000, 3001 and 1001 set isRoom. Code 100 from getData changes nothing on
	 * screen. Codes with no case, such as 201, are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 100:
				int index = msg.arg1;
				break;
			case 101:
				mAvatar.setImageBitmap(headBit);
				break;
			
			case 200:
				// postNotice stores notice_counts before it sends 200. Any value other than "0"
				// shows the badge with that text; for example "3" shows the badge reading 3.
				if (!SharedPreferencesMgr.getString("notice_counts", "").equals(
						"0")) {
					mNotice.setVisibility(View.VISIBLE);
					mNotice.setText(SharedPreferencesMgr.getString(
							"notice_counts", ""));
				} else {
					mNotice.setVisibility(View.GONE);
				}
				break;
			// A non-success room reply (an expired token, say) counts as not bound and sends no new
			// request; the next resume asks again.
			case 1001:
				isRoom = false;
				break;
			case 3000:
				isRoom = true;
				break;
			case 3001:
				isRoom = false;
				break;
			}
		};
	};

	// 验证酒店/套间
	private void postRoom() {
		// Without a network it shows a toast and sends no request, so isRoom keeps its previous
		// value.
		if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
		} else {
			// Form-encoded body made of the stored user id and login token.
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "") + "&token="
					+ SharedPreferencesMgr.getString("token", "");

			try {
				String url = "https://app.rental.example/tenant.php/home/Tenant/suite_list";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
					public void onRequestComplete(String result) {
						String content = null;
						// A reply is either plain JSON or AES-encrypted text. A reply that can't
						// be decrypted is dropped, like a failed request.
						if (Constants.isJSONValid3(result)) {

							content = result;
						} else {

							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
						Message message = new Message();
						// Checks the raw reply, not the decrypted content. An empty reply sends no
						// message and leaves isRoom as it was.
						if (!result.equals("")) {
							try {
								JSONObject jsonObje = new JSONObject(content);
								String status = jsonObje.optString("status");
								// A success with a "resulf" array gives 3000 (suite bound). A
								// success without that array gives 3001. Any other status gives
								// 1001.
								if (status.equals("success")) {
									JSONArray jsonArray = jsonObje
											.optJSONArray("resulf");
									if (jsonArray != null) {
										message.what = 3000;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject object = jsonArray
													.optJSONObject(i);
											JSONObject buildObject = object
													.optJSONObject("build");
										}
									} else {
										message.what = 3001;
									}
								} else {
									message.what = 1001;
								}
								// Sent only if parsing succeeded; a JSONException skips it, and
								// isRoom stays unchanged.
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public void loadingHead(final String url) {
		// Downloads on a new thread, because the platform forbids network access on the main
		// thread. The bitmap is handed over through headBit and message 101, so only the handler
		// touches the view. Each call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				headBit = PostPic.returnBitMap(url);// 加载图片
				Message message = new Message();
				message.what = 101;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 获取管家电话
	 */
	public void getData() {
		// Unlike postRoom and postNotice, it runs without a network check, and the body carries
		// only the user id.
		String pers = "user_id="
				+ SharedPreferencesMgr.getString("id", "");
		try {
			HttpUtils.doPostAsyn("https://admin.rental.example/api/housekeeper/distance", pers, handler, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					String content = null;
					// Same decoding as postRoom, but a failed decryption leaves content null
					// instead of returning. The null check below then skips parsing.
					if (Constants.isJSONValid3(result)) {

						content = result;
					} else {

						try {
							AESCrypt aesCrypt = new AESCrypt();
							content = aesCrypt.decrypt(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (content != null) {
						try {
							JSONObject object = new JSONObject(content);
							// getString throws when "phone" is missing. The catch then leaves
							// mPhone as it was and sends no 100.
							mPhone = object.getString("phone");

							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 通告
	private void postNotice() {
		// Without a network it shows a toast and sends no request, so the badge keeps its last
		// state.
		if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
		} else {
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "");

			try {
				String url = "https://app.rental.example/tenant.php/home/index/notice_user";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
					public void onRequestComplete(String result) {
						String content = null;
						if (Constants.isJSONValid3(result)) {

							content = result;
						} else {

							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
						Message message = new Message();
						if (!result.equals("")) {
							try {
								JSONObject jsonObje = new JSONObject(content);
								String status = jsonObje.optString("status");
								// optString gives a nested object as its JSON text, which is
								// parsed again below. If the field is absent, that parse throws,
								// and the catch sends no message.
								String resulf = jsonObje.optString("resulf");
								if (status.equals("success")) {
									message.what = 200;

									JSONObject jsonObj = new JSONObject(resulf);
									// Both counts are saved to preferences; only notice_counts is
									// read here, in handler case 200.
									SharedPreferencesMgr.setString(
											"order_counts",
											jsonObj.optString("order_counts"));
									SharedPreferencesMgr.setString(
											"notice_counts",
											jsonObj.optString("notice_counts"));

								} else {
									// The handler has no case for 201, so a failed notice reply
									// leaves the badge unchanged.
									message.what = 201;
								}
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the avatar and name rows use for the profile screen.
		switch (requestCode) {
		case 1:
			// Reloads only when a thumbnail url is stored; otherwise the current image stays.
			if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals(
					"")) {
				String url = SharedPreferencesMgr.getString("info_thumb_url",
						"");
				loadingHead(url);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the analytics page record; onPause closes it with the same name.
		MobclickAgent.onPageStart("ManagerFragment"); // 统计页面
		// The avatar is downloaded only while Wi-Fi is enabled. Otherwise the default image is
		// shown even when a url is stored.
		if (checkWifi(getActivity())) {
			if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals("")) {
				loadingHead(SharedPreferencesMgr.getString("info_thumb_url", ""));
			} else {
				mAvatar.setImageResource(R.drawable.default_avatar);
			}
		} else {
			mAvatar.setImageResource(R.drawable.default_avatar);
		}

		// Refreshed from preferences on every resume, so a name changed on the profile screen
		// appears on return.
		mNameText.setText(SharedPreferencesMgr.getString("username", ""));
		// Both requests answer through the handler, so isRoom and mPhone stay false and null until
		// the replies arrive. Asked on every resume, so a suite bound meanwhile counts.
		postRoom();
		getData();
		postNotice();

		// The stored flag can only turn the bill badge on here; tapping the bill row is what hides
		// it.
		if (SharedPreferencesMgr.getBoolean("isOrderShow", false)) {
			mBillNoticeStatus.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ManagerFragment");
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// Listens for one custom action, the one the receiver below checks.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("send.order.message");
		getActivity().registerReceiver(mDynamicBroadcast, intentFilter);
	}

	// 注销广播
	@Override
	public void onDestroy() {
		// Pairs with the registration in initView. The receiver must come off the same activity it
		// was registered on.
		super.onDestroy();
		if (mDynamicBroadcast != null) {
			// 注销广播
			getActivity().unregisterReceiver(mDynamicBroadcast);
		}
	}

	// 定义广播
	class DynamicBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only shows the badge; hiding it happens when the bill row is tapped.
			if (intent.getAction().equals("send.order.message")) {
				mBillNoticeStatus.setVisibility(View.VISIBLE);
			}
		}
	}
}

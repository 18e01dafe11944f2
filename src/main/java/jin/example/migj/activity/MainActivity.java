/*
 * Hosts the tenant app's main tab screen, where four tabs switch four fragments inside one
 * container, while startup sends background requests for the user's suites, profile, unpaid count
 * and app version. Each request posts data through HttpUtils.doPostAsyn and writes parts of the
 * reply into SharedPreferencesMgr. Its callback then passes a message code to the shared handler,
 * which updates the badge, opens phone binding, sets push tags or shows the update dialog. JPush
 * gets the stored user id as its alias in init, and the collected building ids as tags once the
 * suite list returns. SharedPreferencesMgr.init must run before init and the requests, since they
 * read stored values such as "id".
 */
package jin.example.migj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

import jin.example.migj.ExampleUtil;
import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.fragment.BillFragment;
import jin.example.migj.fragment.FoundFragment;
import jin.example.migj.fragment.HomePageFragment;
import jin.example.migj.fragment.PersonFragment;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.UpDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页面，共四个Fragment 首页/账单/发现/个人中心，分别对应
 * fragment包下的HomePageFragment、BillFragment、FoundFragment、PersonFragment
 */
public class MainActivity extends FragmentActivity implements UpDialog.UpDialogListener {
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static MainActivity mainactivity;
	/**
	 * True only between onResume and onPause of this activity.
	 */
	public static boolean isForeground = false;
	/**
	 * Action string that MessageReceiver filters on; KEY_MESSAGE and KEY_EXTRAS below name the
	 * intent extras it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Set to 1 once the profile request succeeds (code 100); onResume reminds about phone binding
	 * only after that.
	 */
	public static int isOne = 0;
	/**
	 * Toggle shared by onResume and handler code 100 so the binding reminder appears on every
	 * other pass rather than each time; see onResume for a trace.
	 */
	public static boolean isOther = true;

	private TextView pay_notice_num;// 代缴数量
	/**
	 * Created at the end of onCreate; handler code 900 checks it for null before showing it.
	 */
	UpDialog upDialog;
	// 变量
	private Fragment[] fragments;// fragment数组，用于便于维护和判断
	private Button[] mTabs;// 四个按钮控件对象，图标的变化和Fragment的切换
	private HomePageFragment homePageFragment;// 首页fragment对象
	private FoundFragment foundFragment;// 发现fragment对象
	private BillFragment billFragment;// 账单fragment页面
	private PersonFragment personFragment;// 个人中心fragment对象
	/**
	 * Tab picked by the last click; it keeps its old value if the clicked view matches no tab id.
	 */
	private int index;// 标记选中的Tab位置
	private int currentTabIndex;// 当前的Tab位置
	/**
	 * update_url and upText are filled from the version reply and read later by link and by
	 * handler code 900.
	 */
	private String update_url;
	private String upText;

	/**
	 * Building ids gathered from the suite list; as a HashSet it holds a building shared by two
	 * suites once, and nothing clears it, so ids from earlier calls stay.
	 */
	Set<String> tage = new HashSet<>();

	/**
	 * Compared as a string with the server's "version" field; check_update sends the number 4
	 * separately in its request body.
	 */
	private String ver_code = "4";// 固件版本号

	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		mainactivity = this;
		setContentView(R.layout.activity_main);
		// Must come before init, initView and the requests, which all read stored values such as
		// "id" and "isdd".
		SharedPreferencesMgr.init(this, "preference");// 初始化SharedPreferences
		GjApplication.getInstance().addActivity(this);
		init();
		initView();
		// These requests report back through callbacks that post message codes to handler, which
		// reacts to each code on its own.
		postRoom();
		postUser();
		registerMessageReceiver();
		check_update();
		// Built after check_update has started, which is why handler code 900 checks upDialog for
		// null before showing it.
		upDialog = new UpDialog(this, R.style.Dialog, this);
	}

	/**
	 * 发送MAC地址
	 */
	public void Send_Mac_Server() {

		Log.i("MAC", getMacAddress(this));

		// An empty address skips the upload entirely.
		String mac = getMacAddress(this);
		if (!mac.equals("")) {

			if (!Network.checkNetWork(getApplicationContext())) {
				Toast.makeText(this, "请检查您的网络", 3000).show();
			} else {
				// Form-encoded body; the values are joined as they are, with no URL encoding.
				String pers = "user_id="
						+ SharedPreferencesMgr.getString("id", "")
						+ "&device_mac=" + mac + "&token="
						+ SharedPreferencesMgr.getString("token", "");
				try {
					String url = "https://app.tenant-host.example/tenant.php/home/mac/write_user_mac";
					// The reply is only logged; no message code is sent to handler.
					HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							Log.i("mac", result);
						}
					});
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the flag is already true while the resume runs.
		isForeground = true;
		super.onResume();
		// Only after a successful profile load and while "username_building" is not "1". Example:
		// code 100 opens binding and sets isOther false; returning here flips it to true with no
		// toast; the next resume shows the toast and sets it false again.
		if (isOne > 0 && !SharedPreferencesMgr.getString("username_building", "").equals("1")) {
			if (isOther) {
				Toast.makeText(getApplicationContext(), "请绑定您的手机号", 8000).show();
				isOther = false;
			} else {
				isOther = true;
			}
		}
		// Reloads the unpaid count each time the screen returns to the front, so the badge is
		// refreshed on every resume.
		postNotice();
		System.out.println("跳转界面刷新执行");
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate; unregistering a receiver that was never
		// registered throws, so that registration must stay in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		setContentView(R.layout.activity_main);
		// Badge view that handler code 200 shows, fills or hides.
		pay_notice_num = (TextView) findViewById(R.id.pay_notice_num);
		// fragment初始化
		mTabs = new Button[4];
		mTabs[0] = (Button) findViewById(R.id.main_home_page_btn);
		mTabs[1] = (Button) findViewById(R.id.main_found_btn);
		mTabs[2] = (Button) findViewById(R.id.main_release_btn);
		mTabs[3] = (Button) findViewById(R.id.main_person_btn);
		// 把第一个设为选中
		mTabs[0].setSelected(true);
		registerForContextMenu(mTabs[1]);

		// 声明，添加Fragment对象到数组中
		homePageFragment = new HomePageFragment();
		foundFragment = new FoundFragment();
		billFragment = new BillFragment();
		personFragment = new PersonFragment();
		// Order is home, bill, found, person, so main_found_btn (mTabs[1]) shows billFragment and
		// main_release_btn (mTabs[2]) shows foundFragment.
		fragments = new Fragment[] { homePageFragment, billFragment,
				foundFragment, personFragment };
		// 添加布局管理器，引用SupportV4包中的
		FragmentTransaction trxmain = getSupportFragmentManager()
				.beginTransaction();
		// "isdd" picks the start tab: 0 opens home; 1 opens the bill fragment once and resets the
		// key to 0; any other value adds no fragment and leaves currentTabIndex at 0.
		switch (SharedPreferencesMgr.getInt("isdd", 0)) {
		case 0:
			for (int i = 0; i < 4; i++) {
				if (i != 0) {
					mTabs[i].setSelected(false);
				}
			}
			if (!fragments[0].isAdded()) {
				// Added in a separate transaction that is committed before trxmain, so trxmain
				// only has to show it.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, homePageFragment)
						.show(homePageFragment).commit();
			}
			trxmain.show(fragments[0]).commit();
			currentTabIndex = 0;
			mTabs[0].setSelected(true);
			break;
		case 1:
			for (int i = 0; i < 4; i++) {
				if (i != 1) {
					mTabs[i].setSelected(false);
				}
			}
			if (!fragments[1].isAdded()) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, billFragment)
						.show(billFragment).commit();
			}
			trxmain.show(fragments[1]).commit();
			currentTabIndex = 1;
			mTabs[1].setSelected(true);
			// Reset so that the next time this screen is created it starts on home.
			SharedPreferencesMgr.setInt("isdd", 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 到点击方法，切换Fragment
	 *
	 * @param view
	 */
	public void onTabClicked(View view) {
		// 每次点击值不同，加载的fragment就不同，以便于切换和fragment的维护
		switch (view.getId()) {
		case R.id.main_home_page_btn:
			index = 0;
			break;
		case R.id.main_found_btn:
			index = 1;
			break;
		case R.id.main_release_btn:
			index = 2;
			break;
		case R.id.main_person_btn:
			index = 3;
			break;
		}
		// 如果当前值不等于index值，如果相等就不用切换
		if (currentTabIndex != index) {

			// Hides the current fragment first, then adds the target if needed and shows it, all
			// in one commit.
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			// 先将当前的fragment对象隐藏
			trx.hide(fragments[currentTabIndex]);

			// 未添加时先添加
			if (!fragments[index].isAdded()) {
				// Fragments are added on first visit and afterwards only hidden and shown, so each
				// keeps its state between switches.
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// Runs even when the tab is unchanged; clearing and then setting the same button leaves it
		// selected.
		mTabs[currentTabIndex].setSelected(false);
		// 把当前的tab设置为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/**
	 * 获取个人信息
	 */
	private void postUser() {
		// 判断网络
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "");
			try {
				System.out.println("获取个人信息提交数据--》" + pers);
				String url = "https://app.tenant-host.example/tenant.php/home/Tenant/info";
				System.out.println("接口--》" + url);
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Message message = new Message();
						// An empty reply sends no message at all.
						if (!result.equals("")) {

							try {
								JSONObject jsonObject = new JSONObject(result);
								String status = jsonObject.optString("status");
								// optString returns the nested profile object as JSON text, which
								// the next JSONObject parses again.
								String resulf = jsonObject.optString("resulf");
								if (status.equals("success")) {
									// Set before resulf is parsed; if that parse throws, the catch
									// below runs and no message is sent.
									message.what = 100;

									JSONObject jsonObj = new JSONObject(resulf);
									SharedPreferencesMgr.setString("sex",
											jsonObj.optString("sex"));
									SharedPreferencesMgr.setString("username",
											jsonObj.optString("username"));
									SharedPreferencesMgr.setString(
											"createtime",
											jsonObj.optString("createtime"));
									// Stored token is later sent by Send_Mac_Server with the
									// device MAC.
									SharedPreferencesMgr.setString("token",
											jsonObj.optString("token"));
									SharedPreferencesMgr.setString("lasttime",
											jsonObj.optString("lasttime"));
									SharedPreferencesMgr.setString(
											"wechat_openid",
											jsonObj.optString("wechat_openid"));
									SharedPreferencesMgr.setString(
											"wechat_nickname",
											jsonObj.optString("wechat_nickname"));
									SharedPreferencesMgr.setString(
											"wechat_sex",
											jsonObj.optString("wechat_sex"));
									SharedPreferencesMgr.setString(
											"wechat_city",
											jsonObj.optString("wechat_city"));
									SharedPreferencesMgr.setString(
											"wechat_cn",
											jsonObj.optString("wechat_cn"));
									SharedPreferencesMgr
											.setString(
													"wechat_province",
													jsonObj.optString("wechat_province"));
									SharedPreferencesMgr.setString(
											"wechat_head_url",
											jsonObj.optString("wechat_head_url"));
									SharedPreferencesMgr
											.setString(
													"wechat_unionid",
													jsonObj.optString("wechat_unionid"));
									SharedPreferencesMgr.setString("QQ_openid",
											jsonObj.optString("QQ_openid"));
									SharedPreferencesMgr
											.setString("QQ_nickname",
													jsonObj.optString("QQ_nickname"));
									SharedPreferencesMgr.setString("QQ_sex",
											jsonObj.optString("QQ_sex"));
									SharedPreferencesMgr
											.setString("QQ_head_url",
													jsonObj.optString("QQ_head_url"));
									SharedPreferencesMgr.setString("name",
											jsonObj.optString("name"));
									SharedPreferencesMgr.setString("E-mail",
											jsonObj.optString("E-mail"));
									SharedPreferencesMgr.setString(
											"paperwork",
											jsonObj.optString("paperwork"));
									SharedPreferencesMgr
											.setString(
													"paperwork_page_1",
													jsonObj.optString("paperwork_page_1"));
									SharedPreferencesMgr
											.setString(
													"paperwork_page_2",
													jsonObj.optString("paperwork_page_2"));
									SharedPreferencesMgr.setString("address",
											jsonObj.optString("address"));
									SharedPreferencesMgr.setString("remark",
											jsonObj.optString("remark"));
									SharedPreferencesMgr.setString(
											"info_head_url",
											jsonObj.optString("info_head_url"));
									SharedPreferencesMgr.setString(
											"info_thumb_url",
											jsonObj.optString("info_thumb_url"));
									SharedPreferencesMgr
											.setString(
													"weixin_building",
													jsonObj.optString("weixin_building"));
									SharedPreferencesMgr.setString(
											"qq_building",
											jsonObj.optString("qq_building"));
									SharedPreferencesMgr
											.setString(
													"username_building",
													jsonObj.optString("username_building"));// 当username_building！=1时跳转到绑定手机界面，是等于1时，手机号绑定成功
									SharedPreferencesMgr
											.setString("complete", jsonObj
													.optString("complete"));
									// "complete" maps to two flags: "0" gives usernameChange 0 and
									// idenChange 0, "1" gives 1 and 0, "2" gives 0 and 1, and
									// anything else, including a missing value read as "", gives 1
									// and 1.
									if (jsonObj.optString("complete").equals(
											"0")) {
										SharedPreferencesMgr.setString(
												"usernameChange", "0");// 0表示没实名认证
										SharedPreferencesMgr.setString(
												"idenChange", "0");
									} else if (jsonObj.optString("complete")
											.equals("1")) {
										SharedPreferencesMgr.setString(
												"usernameChange", "1");
										SharedPreferencesMgr.setString(
												"idenChange", "0");
									} else if (jsonObj.optString("complete")
											.equals("2")) {
										SharedPreferencesMgr.setString(
												"usernameChange", "0");
										SharedPreferencesMgr.setString(
												"idenChange", "1");
									} else {
										SharedPreferencesMgr.setString(
												"usernameChange", "1");
										SharedPreferencesMgr.setString(
												"idenChange", "1");
									}
								} else {
									message.what = 101;
								}
								// Code 100 starts the phone-binding check in handler; code 101 has
								// no case there.
								handler.sendMessage(message);
								System.out.println("返回数据--》" + status);
							} catch (JSONException e) {
								e.printStackTrace();
							}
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

	/**
	 * 获取通知
	 */
	private void postNotice() {
		// 判断网络
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "");
			try {
				System.out.println("获取通知提交数据--》" + pers);
				String url = "https://app.tenant-host.example/tenant.php/home/index/notice_user";
				System.out.println("接口--》" + url);
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("获取通知返回数据--》" + result);
						Message message = new Message();
						if (!result.equals("")) {

							try {
								JSONObject jsonObject = new JSONObject(result);
								String status = jsonObject.optString("status");
								String resulf = jsonObject.optString("resulf");
								if (status.equals("success")) {
									// Code 200 updates the badge; 201 has no case in handler.
									message.what = 200;

									JSONObject jsonObj = new JSONObject(resulf);
									// order_counts drives the badge in handler; notice_counts is
									// only stored here.
									SharedPreferencesMgr.setString(
											"order_counts",
											jsonObj.optString("order_counts"));// 代缴数
									SharedPreferencesMgr.setString(
											"notice_counts",
											jsonObj.optString("notice_counts"));// 通知消息
								} else {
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取房间
	 */
	private void postRoom() {
		// 判断网络
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "");
			try {
				System.out.println("获取套间列表提交数据--》" + pers);
				String url = "https://app.tenant-host.example/tenant.php/home/Tenant/suite_list";
				System.out.println("接口--》" + url);
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("套间列表返回数据--》" + result);
						Message message = new Message();
						if (!result.equals("")) {

							try {
								JSONObject jsonObje = new JSONObject(result);
								String status = jsonObje.optString("status");
								if (status.equals("success")) {
									// optJSONArray gives null when "resulf" is missing or not an
									// array, which leads to code 301.
									JSONArray jsonArray = jsonObje
											.optJSONArray("resulf");
									if (jsonArray != null) {
										message.what = 300;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject suiteObject = jsonArray
													.optJSONObject(i);
											JSONObject buildObject = suiteObject
													.optJSONObject("build");
											// Each suite's build.building_id joins tage; a missing
											// id adds an empty string.
											tage.add(buildObject
													.optString("building_id"));
										}

									} else {
										message.what = 301;
									}
								} else {
									// Same failure code the profile request uses; handler has no
									// case for it.
									message.what = 101;
								}
								// Sent after the loop, so tage is complete when code 300 calls
								// setBuildingTags.
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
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

	/*
	 * 消息处理者
	 */
	private Handler handler = new Handler() {
		// Field initializer runs when the activity is constructed, so handler exists before
		// onCreate sends any request. Codes 100, 200, 300 and 900 act; every other code falls to
		// default.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:// 个人信息获取成功
				// Enables the binding reminder in onResume from now on.
				isOne = 1;
				// Needs both an unbound phone and isOther true; setting isOther false makes the
				// next onResume skip its toast.
				if (!SharedPreferencesMgr.getString("username_building", "")
						.equals("1") && isOther) {// 手机号还未绑定
					startActivity(new Intent(MainActivity.this,
							PhoneBindingActivity.class));
					Toast.makeText(getApplicationContext(), "请绑定您的手机号", 8000).show();
					isOther = false;
				}

				break;
			case 200:// 代缴单数量获取成功
				// Any value but "0" shows the badge, including "" when the key is missing;
				// example: "3" shows a badge reading 3.
				if (!SharedPreferencesMgr.getString("order_counts", "").equals(
						"0")) {// 等于零则不需要绘制
					pay_notice_num.setVisibility(View.VISIBLE);
					pay_notice_num.setText(SharedPreferencesMgr.getString(
							"order_counts", ""));// 给控件赋值
				} else {
					pay_notice_num.setVisibility(View.GONE);
				}
				break;
			case 300:// 套间列表返回成功
				// Uses the tage set that the suite callback filled before sending code 300.
				setBuildingTags();
				break;
			case 900:// 版本获取成功
				if (upDialog != null) {
					upDialog.show();
					// Text is set through a static field of UpDialog after show().
					UpDialog.text.setText(upText);
				}
				break;

			default:
				break;
			}
		};
	};

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts whose action differs from MESSAGE_RECEIVED_ACTION.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				// Extras are appended only when ExampleUtil.isEmpty reports them non-empty.
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only ranks this receiver against others when the broadcast is ordered.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private void setBuildingTags() {
		JPushInterface.init(getApplicationContext());
		// Tags are sent only when a non-empty "roomBuilding_id" is stored.
		if (!SharedPreferencesMgr.getString("roomBuilding_id", "").equals("")) {
			System.out.println("用户roomBuilding_id不为空");
			JPushInterface.setTags(getApplicationContext(), tage,
					new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {
							if (0 == responseCode) {
								System.out.println("极光推送用户设置标签成功");
								// On response code 0 the set is saved as its toString text, for
								// example "[12, 15]".
								SharedPreferencesMgr.setString("tage",
										tage.toString());
							}
						}
					});
		}
	}

	private void init() {
		// JPush is initialised before the alias is set; the alias is the stored user id and is
		// sent only when that id is non-empty.
		JPushInterface.init(getApplicationContext());
		if (!SharedPreferencesMgr.getString("id", "").equals("")) {
			System.out.println("用户id不为空");
			JPushInterface.setAlias(getApplicationContext(),
					SharedPreferencesMgr.getString("id", ""),
					new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {
							if (0 == responseCode) {
								System.out.println("极光推送用户设置别名成功");
								// Stores the alias the callback reports, only on response code 0.
								SharedPreferencesMgr.setString("alias", alias);
							}
						}
					});
		}
	}

	/**
	 * 版本检查
	 */

	private void check_update() {
		if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			JSONObject jsonPost = new JSONObject();
			try {
				// Sent as a JSON body, unlike the form-encoded requests above.
				jsonPost.put("firmware", 4);// 固件版本
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				String url = "https://admin.tenant-host.example/api/ver/index";
				System.out.println("版本更新提交数据-->" + jsonPost.toString());
				HttpUtils.doPostAsyn(url, jsonPost.toString(), handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								System.out.println("版本更新返回收据-->" + result);
								if (!result.equals("")) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// A reply without "res" throws here and is ignored, like
										// one that is not JSON.
										JSONObject jsonObj = jsonObject
												.getJSONObject("res");
										String ser_ver = jsonObj
												.optString("version");
										// Stored before the version check, so link opens the url
										// from the latest reply.
										update_url = jsonObj.optString("url");
										upText = jsonObj
												.optString("update_main");
										System.out.println("ser_ver:" + ser_ver
												+ "       " + "ver_code:"
												+ ver_code);
										System.out.println("版本根性url" + update_url);
										// Any difference triggers the dialog, not only a newer
										// server version: "5" and "3" against "4" both send 900,
										// and a missing version reads "" and sends it too.
										if (!ver_code.equals(ser_ver)) {
											System.out.println("update");
											handler.sendEmptyMessage(900);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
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

	private void link() {
		// Uses update_url from the latest version reply; link runs only from the dialog shown
		// after such a reply.
		String url = update_url;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		System.out.println("版本更新数据--" + url);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key finishes the activity; repeats while the key is
		// held go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*---------------------------------------Dialog回调处理------------------------------------*/

	@Override
	public void DialogonClick(View v) {
		// Close only dismisses; sure opens the update url in a viewer and then dismisses.
		switch (v.getId()) {
		case R.id.up_dialog_close:
			upDialog.dismiss();
			break;
		case R.id.up_dialog_sure:
			link();
			upDialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Gets mac address
	 *
	 * @param context context
	 * @return mac address
	 */
	public static String getMacAddress(Context context) {
		// Stays null when getWifiInfo returns no WifiInfo.
		String macAddress = null;
		WifiInfo wifiInfo = getWifiInfo(context);
		if (wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}

	/**
	 * 获取wifi信息
	 *
	 * @param context context
	 * @return wifi get Info
	 */
	public static WifiInfo getWifiInfo(Context context) {
		// Looks up the Wi-Fi service through the given context; the result is null when no manager
		// or connection info is available.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
		}
		return wifiInfo;
	}

}

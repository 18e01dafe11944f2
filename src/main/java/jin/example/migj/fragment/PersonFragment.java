/*
 * Builds the personal-center screen. It binds each row to this fragment as click listener and
 * fills the name and avatar from stored preferences according to the stored login type. Each tap
 * goes to an activity, a dialog or a network request. Background work (the avatar download thread
 * and two asynchronous POSTs) does not touch views. It stores its results in fields such as
 * headBit, upText, update_url and thirdCor, then sends a numbered message to the shared handler,
 * which applies them on the main thread. isMoney gates my_e taps against a pending psotMi request,
 * and the version reply feeds upDialog, whose buttons come back through DialogonClick.
 */
package jin.example.migj.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.R;
import jin.example.migj.activity.AccountWebActivity;
import jin.example.migj.activity.ArgreeActivity;
import jin.example.migj.activity.LikeActivity;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.activity.MainActivity;
import jin.example.migj.activity.MaintenanceActivity;
import jin.example.migj.activity.MyReleaseActivity;
import jin.example.migj.activity.MyRentActivity;
import jin.example.migj.activity.MyRoomActivity;
import jin.example.migj.activity.MyShowActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.UpdatePwdActivity;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.PostPic;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.UpDialog;

import org.json.JSONException;
import org.json.JSONObject;

//个人中心页面
public class PersonFragment extends Fragment implements View.OnClickListener,
		UpDialog.UpDialogListener {
	/**
	 * Each of these rows is bound in onActivityCreated with this fragment as its click listener,
	 * and onClick tells them apart by view id.
	 */
	private LinearLayout person,// 头像,昵称,星座修改
			person_release, person_show, my_room,// 发布记录
			my_rend, my_like,// 我的租赁记录// 我的关注
			my_upwd, my_maintenance, my_update,// 修改密码,我的报修，检测更新,,我的协议
			my_argree,my_e;
	private ImageView person_head;// 头像显示
	private TextView laout;
	/**
	 * Written by the download thread before message 100 is sent, so the handler reads it only
	 * after it has been assigned.
	 */
	private Bitmap headBit;
	/**
	 * userType is copied from the psotMi reply and read when message 400 builds the query string.
	 */
	String type , userType;
	private boolean isMoney = true;// 保证h5界面只开启一次，防止一直重复
	private TextView person_phone;
	/**
	 * update_url and upText come from the version reply; upText fills the dialog on message 200,
	 * and update_url is opened by link().
	 */
	private String update_url, upText;
	/**
	 * Copied from the landlord object of the psotMi reply and read by message 400.
	 */
	private String thirdCor, encryptParameter;
	/**
	 * Built at the end of onActivityCreated with this fragment as listener, so its buttons call
	 * DialogonClick.
	 */
	UpDialog upDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_person, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before any getString below, since every stored value in this method is read
		// through it.
		SharedPreferencesMgr.init(getActivity(), "preference");
		person = (LinearLayout) getView().findViewById(R.id.person);
		person_head = (ImageView) getView().findViewById(R.id.person_head);
		person_phone = (TextView) getView().findViewById(R.id.person_phone);
		my_maintenance = (LinearLayout) getView().findViewById(
				R.id.my_maintenance);
		my_like = (LinearLayout) getView().findViewById(R.id.my_like);
		my_room = (LinearLayout) getView().findViewById(R.id.my_room);
		my_rend = (LinearLayout) getView().findViewById(R.id.my_rend);
		person_release = (LinearLayout) getView().findViewById(
				R.id.person_release);
		person_show = (LinearLayout) getView().findViewById(R.id.person_show);
		System.out.println("用户头像uri--》"
				+ SharedPreferencesMgr.getString("info_thumb_url", ""));
		my_update = (LinearLayout) getView().findViewById(R.id.my_update);
		my_upwd = (LinearLayout) getView().findViewById(R.id.my_upwd);
		my_e = (LinearLayout) getView().findViewById(R.id.my_e);
		my_argree = (LinearLayout) getView().findViewById(R.id.my_argree);

		my_maintenance.setOnClickListener(this);
		my_argree.setOnClickListener(this);
		my_like.setOnClickListener(this);
		my_room.setOnClickListener(this);
		my_rend.setOnClickListener(this);
		person.setOnClickListener(this);
		person_release.setOnClickListener(this);
		person_show.setOnClickListener(this);
		my_update.setOnClickListener(this);
		my_upwd.setOnClickListener(this);

		laout = (TextView) getView().findViewById(R.id.laout);

		laout.setOnClickListener(this);
		
		my_e.setOnClickListener(this);

		/*** 记录登录类型========1为普通登录, 2为微信登录, 3 QQ登录 ***/
		 switch (SharedPreferencesMgr.getString("loginType", "")) {
		 case "1":
		 // 普通登录
		 if (!SharedPreferencesMgr.getString("username", "").equals(""))
		 person_phone.setText(SharedPreferencesMgr
		 .getString("username", ""));
		 if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals(""))
		 loadingHead(SharedPreferencesMgr.getString("info_thumb_url", ""));

		 break;
		 case "2":
		 // 微信登录
		 if (!SharedPreferencesMgr.getString("wechat_nickname", "").equals(""))
		 person_phone.setText(SharedPreferencesMgr.getString(
		 "wechat_nickname", ""));
		 if (!SharedPreferencesMgr.getString("wechat_head_url", "").equals(""))
		 loadingHead(SharedPreferencesMgr.getString("wechat_head_url", ""));
		 break;
		
		 case "3":
		 // QQ登录
		
		 break;
		 }
		upDialog = new UpDialog(getActivity(),R.style.Dialog, PersonFragment.this);

	}

	/*** 加载图片 ***/
	public void loadingHead(final String url) {
		// The download runs off the main thread. Its result reaches the view only through headBit
		// and message 100.
		new Thread(new Runnable() {
			@Override
			public void run() {
				headBit = PostPic.returnBitMap(url);
				Message message = new Message();
				message.what = 100;
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Every UI change from the background thread or the HTTP callbacks goes through this handler,
	 * keyed by what: 100 sets the avatar, 200 shows the update dialog, 300 says the app is
	 * current, 400 opens the H5 page, -101 (a failed request) lets my_e ask again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return;// 页面已离开时丢弃回复
			switch (msg.what) {
			case 100:
				person_head.setImageBitmap(headBit);
				break;
			case 200:
				if(upDialog!=null){
					upDialog.show();
					// The text is set through UpDialog's static field after show().
					UpDialog.text.setText(upText);
				}
			
				break;
			case 300:
				// 当前版本已经是最新版本，不用更新
				Toast.makeText(getActivity(), "当前版本已经是最新版本", 3000).show();
				break;
			case 400:
				// 打开h5界面
				pers = "thirdCor="+thirdCor+"&encryptParameter="+encryptParameter+"&userType="+userType;
				startActivity(new Intent(getActivity(), AccountWebActivity.class).putExtra("pers", pers).putExtra("type", "2"));
				// Reopens the gate so a later my_e tap can fetch fresh values.
				isMoney = true;
				break;
			case -101:
				// 请求失败，也可以再点
				isMoney = true;
				break;
			}
		}
	};
	String pers;

	/**
	 * Posts the stored id and, on a successful reply, stores the landlord fields and sends message
	 * 400. Every path returns isMoney to true: the failed network check, the start of the
	 * callback, or message -101.
	 */
	private void psotMi() {
		// 获取H5密文信息
		
		if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
			isMoney = true;
		} else {
			// Cleared before the request so repeated taps on my_e do not call psotMi again; any
			// reply, a failed request (-101) or a failed network check sets it back to true.
			isMoney = false;
			JSONObject jsonPost = new JSONObject();
			try {
				// After loginOut the stored id is "", which is posted as an empty string.
				jsonPost.put("id", SharedPreferencesMgr.getString("id", ""));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				String url = "https://app.apartment.example/tenant.php/home/sign/landlord_get_signs";
				System.out.println("获取h5密文提交" + jsonPost.toString());
				HttpUtils.doPostAsyn(url, jsonPost.toString(), handler,
						new HttpUtils.CallBack() {
							@Override
							public void onRequestComplete(String result) {
								System.out.println("获取h5密文--》" + result);
								// Set before parsing, so a malformed or non-success reply still
								// leaves my_e usable.
								isMoney = true;
								if (!result.equals("")) {

									try {
										JSONObject jsonObject = new JSONObject(result);
										// Message 400 is sent only when the status is "success" and
										// the reply holds result.landlord; otherwise no message.
										if (jsonObject.optString("status").equals(
												"success")) {
											// getJSONObject throws if result or landlord is
											// missing. The catch below then swallows it and no 400
											// is sent.
											JSONObject landlord = jsonObject
													.getJSONObject("result")
													.getJSONObject("landlord");
											thirdCor = landlord.optString("thirdCor");
											encryptParameter = landlord
													.optString("encryptParameter");
											userType = landlord.optString("userType");
											handler.sendEmptyMessage(400);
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	public void onClick(View v) {
		// Most navigation cases also set MainActivity.isOther to false. my_e, my_update and laout
		// do not.
		switch (v.getId()) {
		// 个人信息
		case R.id.person:
			// Request code 1 is what onActivityResult matches to reload the avatar after the
			// profile screen returns.
			startActivityForResult(new Intent(getActivity(),
					PersonMageActivity.class), 1);
			MainActivity.isOther = false;
			break;
		// 公寓发布
		case R.id.person_release:
			startActivity(new Intent(getActivity(), MyReleaseActivity.class));
			MainActivity.isOther = false;
			break;
		// 看房求租
		case R.id.person_show:
			startActivity(new Intent(getActivity(), MyShowActivity.class));
			MainActivity.isOther = false;
			break;
			

		// 我的关注
		case R.id.my_like:
			startActivity(new Intent(getActivity(), LikeActivity.class));
			MainActivity.isOther = false;
			break;
			
		//我的账本
		case R.id.my_e:
			//如果尚未个人完善认证则提醒
			if(!SharedPreferencesMgr.getString("complete", "").equals("3")){
				
				dialogs();
			}else {
				
			// While a request is pending isMoney is false, so extra taps are ignored.
			if(isMoney){
			psotMi();
			}
			}
			
			break;
		// 我的保修
		case R.id.my_maintenance:
			startActivity(new Intent(getActivity(), MaintenanceActivity.class));
			MainActivity.isOther = false;
			break;
		// 我的房源
		case R.id.my_room:
			startActivity(new Intent(getActivity(), MyRoomActivity.class));
			MainActivity.isOther = false;
			break;
		// 我的租赁
		case R.id.my_rend:
			startActivity(new Intent(getActivity(), MyRentActivity.class));
			MainActivity.isOther = false;
			break;
		// 修改密码
		case R.id.my_upwd:
			startActivity(new Intent(getActivity(), UpdatePwdActivity.class));
			MainActivity.isOther = false;
			break;
		// 检测更新
		case R.id.my_update:
			update();
			break;
		// 我的协议
		case R.id.my_argree:
			startActivity(new Intent(getActivity(), ArgreeActivity.class));
			MainActivity.isOther = false;
			break;
		// 退出登录
		case R.id.laout:
			loginOut();
			break;
		default:
			break;
		}

	}
	
	/*** 弹出自定义的对话框========点击取消则关闭对话框，点击完善则跳转到activity****/
	public void  dialogs(){
		// Not cancelable, so only the two buttons close it.
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("请先完善个人信息");
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("去完善",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Started without a request code, so returning from this path does not reach case
				// 1 of onActivityResult.
				startActivity(new Intent(getActivity(),PersonMageActivity.class));
				MainActivity.isOther = false;
				dialog.dismiss();
				
			}
		});
		builder.show();
	}

	// ------------------------------------退出登录-----------------------------

	private void loginOut() {
		// Logout clears IsLogin, binding and id and sets loginType to "0". Keys such as username
		// and info_thumb_url are left in place.
		SharedPreferencesMgr.setInt("IsLogin", 0);
		// 清空登录类型
		SharedPreferencesMgr.setString("loginType", "0");
		SharedPreferencesMgr.setString("binding", "");
		SharedPreferencesMgr.setString("id", "");

		startActivity(new Intent(getActivity(), LoginActivity.class));
		// LoginActivity is started first, then the host activity is finished through its static
		// reference, and isOne is reset to 0.
		MainActivity.mainactivity.finish();
		MainActivity.isOne = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Case 1 ignores resultCode. The avatar is reloaded whenever a non-empty info_thumb_url is
		// stored, whether or not the profile screen reported a change.
		switch (requestCode) {
		case 1:
			if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals("")) {
				System.out.println("上传头像成功之后执行下载头像-->"
						+ SharedPreferencesMgr.getString("info_thumb_url", ""));
				loadingHead(SharedPreferencesMgr.getString("info_thumb_url", ""));
			}
			break;
		default:
			break;
		}
	}

	// ---------------------------------发送版本更新请求---------------------
	public void update() {
		if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
		} else {
			JSONObject jsonPost = new JSONObject();
			try {
				// firmware is sent as the number 4.
				jsonPost.put("firmware", 4);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				String url = "https://app.apartment.example/index.php/ver/update_version";

				HttpUtils.doPostAsyn(url, jsonPost.toString(), handler,
						new HttpUtils.CallBack() {
							@Override
							public void onRequestComplete(String result) {
								System.out.println("result:" + result);
								if (getActivity() == null) return;// 页面已离开时丢弃回复
								if (!result.equals("")) {

									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// getJSONObject and getString throw when res,
										// version_number or url is missing, so no message is sent.
										// upText uses optString and becomes "" if update_main is
										// absent.
										JSONObject res = jsonObject
												.getJSONObject("res");

										String ser_ver = res
												.getString("version_number");
										update_url = res.getString("url");
										upText = res.optString("update_main");
										String app_ver = getPackageInfo(
												getActivity()).versionName;
										System.out.println("ser_ver" + ser_ver
												+ "       app_ver" + app_ver);
										// This is plain string equality, not an ordering. Server
										// "1.2.0" against app "1.3.0" still sends 200, and only
										// identical strings send 300.
										if (!app_ver.equals(ser_ver)) {
											System.out.println("update");
											handler.sendEmptyMessage(200);
											// 当前版本不是最新版本

										} else {
											// 当前版本已经是最新版本，不用更新
											handler.sendEmptyMessage(300);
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

	// 获取版本号
	private static PackageInfo getPackageInfo(Context context) {
		// Stays null if the package lookup throws.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	// 调通浏览器
	private void link() {
		// Reached only from the dialog's sure button, and that dialog is shown by message 200
		// after the version reply has set update_url.
		String url = update_url;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	@Override
	public void DialogonClick(View view) {
		// Close only dismisses. Sure first opens update_url in a browser, then dismisses.
		switch (view.getId()) {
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
}

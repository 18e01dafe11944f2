/*
 * A settings screen where each row opens another screen, except the suite row, which starts a
 * room-binding flow. That flow depends on saved preferences: an incomplete profile leads to a
 * prompt, one value of username_building leads to a bottom popup offering scan or manual code
 * entry, and any other value opens a phone-binding screen. Manual entry opens MyDialog with this
 * activity as its listener, so DialogonClick checks the code and postRoome sends it. The reply
 * callback reports through handler, which either toasts the tip or closes the dialog and opens
 * BindingRoomActivity with the entered code. Signing out clears the saved login values and returns
 * to the login screen.
 */
package jin.example.migj.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.R;
import jin.example.migj.activity.BindingRoomActivity;
import jin.example.migj.activity.CaptureActivity;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.PhoneBindingActivity;
import jin.example.migj.activity.UpdatePwdActivity;
import jin.example.migj.activity.news.rice.RiceActivity;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.CustomDialog1;
import jin.example.migj.view.PayDialog;
import jin.example.migj.whilte.MyDialog;

public class MoreActivity extends Activity implements View.OnClickListener, MyDialog.LeaveMyDialogListener {

	private RelativeLayout mSuiteLayout;

	private RelativeLayout mModifyLayout;

	private RelativeLayout mFirmwareLayout;

	private RelativeLayout mRouterLayout;

	private LinearLayout mBack;

	/**
	 * Set only when the popup's manual-input button is tapped. DialogonClick and handler case 222
	 * both dismiss it, so they rely on that path having run first.
	 */
	private MyDialog dialog;

	/**
	 * The code last entered in the dialog; it is kept here so the handler can pass it on after the
	 * request succeeds.
	 */
	private String roomconde;

	private String tip;

	private RelativeLayout mRestartLayout;

	private Button mSignOutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
	}

	public void initView() {
		mSuiteLayout = (RelativeLayout) findViewById(R.id.suiteLayout);
		mModifyLayout = (RelativeLayout) findViewById(R.id.modifyLayout);
		mFirmwareLayout = (RelativeLayout) findViewById(R.id.firmwareLayout);
		mRouterLayout = (RelativeLayout) findViewById(R.id.routerLayout);
		mSignOutBtn = (Button) findViewById(R.id.signOutBtn);
		mBack = (LinearLayout) findViewById(R.id.upd_back);
		mRestartLayout = (RelativeLayout) findViewById(R.id.restartLayout);

		mSuiteLayout.setOnClickListener(this);
		mModifyLayout.setOnClickListener(this);
		mFirmwareLayout.setOnClickListener(this);
		mRouterLayout.setOnClickListener(this);
		mSignOutBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mRestartLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upd_back:
			MoreActivity.this.finish();
			break;
		case R.id.suiteLayout:
			// There are three branches. If complete is not 3, the user is asked to finish the
			// profile first. If it is 3, username_building equal to 1 shows the scan-or-input
			// popup, and any other value opens PhoneBindingActivity.
			if (!SharedPreferencesMgr.getString("complete", "").equals("3")) {
				dialog();
			} else {
				if (SharedPreferencesMgr.getString("username_building", "").equals("1")) {
					// The activity itself is passed as the listener, so the MyDialog created from
					// the popup calls back into DialogonClick.
					new PopupWindows(v, this);
				} else {
					startActivity(new Intent(MoreActivity.this, PhoneBindingActivity.class));
					MainActivity.isOther = false;
				}
			}
			break;
		case R.id.modifyLayout:
			startActivity(new Intent(MoreActivity.this, UpdatePwdActivity.class));
			break;
		case R.id.restartLayout:
			startActivity(new Intent(MoreActivity.this, RouterActivity.class));
			break;
		case R.id.firmwareLayout:
			startActivity(new Intent(MoreActivity.this, RiceActivity.class));
			break;
		case R.id.routerLayout:
			startActivity(new Intent(MoreActivity.this, RouterActivity.class));
			break;
		case R.id.signOutBtn:
			CustomDialog1.Builder builder = new CustomDialog1.Builder(MoreActivity.this);
			builder.setMessage("确定要退出吗？");
			builder.setTitle("提醒");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginOut();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		}
	}

	private void loginOut() {
		// Resets IsLogin and loginType to 0 and clears binding and id before opening the login
		// screen and closing this one.
		SharedPreferencesMgr.setInt("IsLogin", 0);
		SharedPreferencesMgr.setString("loginType", "0");
		SharedPreferencesMgr.setString("binding", "");
		SharedPreferencesMgr.setString("id", "");
		startActivity(new Intent(MoreActivity.this, LoginActivity.class));
		MoreActivity.this.finish();
	}

	@Override
	public void DialogonClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			dialog.dismiss();
			break;

		case R.id.re_next:
			// roomcode is a static field of MyDialog, read after trimming. For input ' 12345 ' the
			// trimmed code has 5 characters and fails the length check; six or more characters go
			// to postRoome.
			roomconde = MyDialog.roomcode.getText().toString().trim();// 套间码
			if (roomconde.equals("")) {
				Toast.makeText(MoreActivity.this, "套间码不能为空", 3000).show();
			} else {
				if (roomconde.length() < 6) {
					Toast.makeText(MoreActivity.this, "套间码不合法", 3000).show();
				} else {
					postRoome(roomconde);
				}
			}

		}
	}

	public void dialog() {
		PayDialog.Builder builder = new PayDialog.Builder(MoreActivity.this);
		builder.setMessage("请先完善个人信息");
		builder.setTitle("提示");
		builder.setPositiveButton("去完善", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(MoreActivity.this, PersonMageActivity.class));
				MainActivity.isOther = false;
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public class PopupWindows extends PopupWindow {
		@SuppressLint("InflateParams")
		@SuppressWarnings("all")
		public PopupWindows(View parent, final MyDialog.LeaveMyDialogListener dialogListener) {
			View view = View.inflate(MoreActivity.this, R.layout.item_homepage_popuwindows, null);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background is set before the popup is shown because, on older Android versions,
			// outside touches dismiss a PopupWindow only when it has one.
			this.setBackgroundDrawable(new BitmapDrawable());

			this.setFocusable(true);
			this.setOutsideTouchable(true);

			this.setContentView(view);
			this.setAnimationStyle(R.style.AnimBottom);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			
			this.update();
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);

			// Dims the whole activity to half opacity while the popup is up; the dismiss listener
			// below restores full opacity, including when an outside touch closes the popup.
			backgroundAlpha(MoreActivity.this, 0.5f);
			// 添加pop窗口关闭事件
			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(MoreActivity.this, 1f);
				}
			});

			TextView scanBtn = (TextView) view.findViewById(R.id.item_popupwindows_sao);
			TextView inputBtn = (TextView) view.findViewById(R.id.item_popupwindows_input);
			TextView cancelBtn = (TextView) view.findViewById(R.id.item_popupwindows_cancelhome);

			// 扫码
			scanBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MoreActivity.this, CaptureActivity.class));
					MainActivity.isOther = false;
					dismiss();
				}
			});

			// 手动输入套间码
			inputBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener passed to the constructor is forwarded here, so this dialog's
					// clicks reach DialogonClick. Storing the dialog in the field lets those
					// callbacks dismiss it later.
					dialog = new MyDialog(MoreActivity.this, R.style.Dialog, dialogListener);
					dialog.show();
					dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	@SuppressWarnings("all")
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// The alpha applies to the activity's whole window: 0.5 makes it half transparent and 1
		// fully opaque. FLAG_DIM_BEHIND is added on every call.
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	public void postRoome(final String code) {
		// 网络检测
		if (!Network.checkNetWork(MoreActivity.this)) {// 无网络连接
			Toast.makeText(MoreActivity.this, "请检查您的网络", 3000).show();
		} else {
			// 创建提交数据String
			String pers = "id=" + SharedPreferencesMgr.getString("id", "") + "&code=" + code;
			try {
				// 创建Post请求
				String url = "https://app.tenant.example/tenant.php/home/rent/code_data";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@SuppressWarnings("all")
					@Override
					public void onRequestComplete(String result) {
						// content stays null if decryption throws; then only the text "null" sends a message.
						String content = null;
						try {
							AESCrypt aesCrypt = new AESCrypt();
							content = aesCrypt.decrypt(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message message = new Message();
						// Only two outcomes send a message. The literal reply null becomes 211
						// with the invalid-code tip, and any reply that decrypts to non-empty text
						// becomes 222. Anything else, such as a reply that decrypts to empty text,
						// sends nothing.
						if (result.equals("null") || content != null && !content.equals("")) {
							if (result.equals("null")) {
								tip = "套间码不合法";
								message.what = 211;
							} else {
								message.what = 222;
							}
							handler.sendMessage(message);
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

	@SuppressWarnings("all")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 211:
				Toast.makeText(MoreActivity.this, tip, 3000).show();
				break;
			case 222:
				dialog.dismiss();
				// The code passed on is roomconde from the dialog, not the decrypted reply, which
				// is only checked for being non-empty.
				startActivity(new Intent(MoreActivity.this, BindingRoomActivity.class).putExtra("bindingCode", roomconde));
				break;

			}
		}
	};
}

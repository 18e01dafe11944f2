/*
 * Runs the registration screen, which takes a phone number, a password entered twice and an SMS
 * code. It checks each input locally and then posts to one of two endpoints through
 * HttpUtils.doPostAsyn. Each callback accepts the reply as plain JSON or AES-decrypts it, reads
 * "status" and "resulf", and sends a result code to handler: 300 or 301 for the code request, 400
 * or 401 for registration. A 300 starts a ClassCut thread that counts down sixty seconds, and
 * canRequestCode blocks repeat requests until the count ends. A successful registration stores the
 * user in shared preferences and opens LoginActivity.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jin.example.migj.GjApplication;
import jin.example.migj.MyTool;
import jin.example.migj.R;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Registration screen. Field meanings: secondsLeft holds the seconds left in the resend countdown, and
	 * tip holds the server's last message so the handler can show it.
	 */
	private LinearLayout register_back;
	private EditText register_phone, register_pass, register_pass2,
			register_code;
	private TextView register_get, register;
	private ProgressDialog pd;
	/**
	 * Decremented by the ClassCut thread and read by the runnables it posts. It is set back to 60
	 * after each countdown, so the next one starts from the full count.
	 */
	int secondsLeft = 60;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * runnables ClassCut posts here update views on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Turns false when a code is sent (300). It turns true again on 301 or when the countdown
	 * finishes.
	 */
	private boolean canRequestCode = true;
	String tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised here, before any callback reads or writes preferences.
		SharedPreferencesMgr.init(this, "preference");
		GjApplication.getInstance().addActivity(this);
		// One dialog serves both requests. It is hidden either in a callback after parsing or by
		// the -101 case.
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_register);
		register_back = (LinearLayout) findViewById(R.id.register_back);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_pass = (EditText) findViewById(R.id.register_pass);
		register_pass2 = (EditText) findViewById(R.id.register_pass2);
		register_code = (EditText) findViewById(R.id.register_code);
		register_get = (TextView) findViewById(R.id.register_get);
		register = (TextView) findViewById(R.id.register);
		register_get.setOnClickListener(this);
		register_back.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.register_back:
			finish();
			break;
		// 获取验证码
		case R.id.register_get:
			// While a countdown runs, taps only show a toast and send no request.
			if (canRequestCode) {
				postReCode();
			} else {
				Toast.makeText(this, "60s后重新发送验证码", 3000).show();
			}
			break;
		// 确认注册
		case R.id.register:
			postRe();
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void postReCode() {
		// The checks run in order (empty, then no network, then bad phone format), and the first
		// failure stops the request.
		String username = register_phone.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			register_phone.requestFocus();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else if (!MyTool.isMobileNO(username)) {
			Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			String pers = "username=" + username;
			pd.show();
			try {
				final String url = "https://app.tenancy.example/tenant.php/home/index/register_sms";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						String content = null;
						// The reply may arrive as plain JSON or encrypted. Anything that fails the
						// JSON check is decrypted first; a reply that cannot be decrypted is reported
						// like a failed request (-101).
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							AESCrypt aesCrypt;
							try {
								aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}

						}
						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");
							// Stored before the status test so that case 301 can toast the
							// server's message. If "status" or "resulf" is missing, getString
							// throws, the catch only logs, and no message is sent.
							tip = jsonObject.getString("resulf");
							pd.dismiss();
							if (status.equals("success")) {
								message.what = 300;
							} else {
								message.what = 301;
							}
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (RuntimeException re) {
				re.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 开始注册
	private void postRe() {
		// All four inputs are trimmed, so surrounding spaces in a password are dropped before the
		// length check.
		final String username = register_phone.getText().toString().trim();
		String pass = register_pass.getText().toString().trim();
		String pass2 = register_pass2.getText().toString().trim();
		String code = register_code.getText().toString().trim();

		// Only the first failing check shows a toast. For example, a 5-character password such as
		// "abc12" stops at the length rule, before the confirmation is compared.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			register_phone.requestFocus();
		} else if (TextUtils.isEmpty(pass)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			register_pass.requestFocus();
		} else if (pass.length() < 6) {
			Toast.makeText(this, "密码的长度不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pass2)) {
			Toast.makeText(this, "密码确认不能为空", Toast.LENGTH_SHORT).show();
			register_pass2.requestFocus();
		} else if (!pass.equals(pass2)) {
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			register_pass.requestFocus();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			register_code.requestFocus();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// The password is URL-encoded, since it may hold &, + or %.
			String pers = null;
			try {
				pers = "username=" + username + "&code=" + code
						+ "&password=" + URLEncoder.encode(pass, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			pd.show();
			try {
				final String url = "https://app.tenancy.example/tenant.php/home/index/register_check";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							AESCrypt aesCrypt;
							try {
								aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}

						}
						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");
							tip = jsonObject.getString("resulf");
							pd.dismiss();
							if (status.equals("success")) {
								//添加登录用户
								SharedPreferencesMgr.setString("logusername", SharedPreferencesMgr.getString("username", ""));

								// On success, "resulf" is itself JSON text that holds binding and
								// user_id. optString stores "" for any key that is absent.
								JSONObject resultJson = new JSONObject(tip);
								SharedPreferencesMgr.setString("binding", resultJson.optString("binding"));
								SharedPreferencesMgr.setString("id", resultJson.optString("user_id"));
								SharedPreferencesMgr.setString("username",username);
								message.what = 400;
							} else {
								message.what = 401;
							}
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (RuntimeException re) {
				re.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This handler is also passed to doPostAsyn, which sends -101 when a request fails; the
	 * callbacks send -101 too when a reply cannot be decrypted.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				Toast.makeText(getApplicationContext(), "验证码发送成功，请注意查收",
						3000).show();
				// Blocks further code requests and shows 60 at once. The thread then lowers the
				// label each second, from 59 down to 0.
				canRequestCode = false;
				register_get.setText("60");
				new Thread(new ClassCut()).start();
				break;
			case 301:
				// The server refused to send a code, so the button is re-enabled immediately and
				// no countdown runs.
				canRequestCode = true;
				register_get.setText("获取验证码");
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// The screen is finished so that Back from the login screen does not return to the
				// registration form.
				finish();
				break;
			case 401:
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				break;
			case -101:
				// The dialog is dismissed here because a failed request or a failed decryption
				// never reaches the dismiss call in the callback.
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试",
						3000).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on a plain thread: it lowers secondsLeft once per second and passes each view change to
	 * mHandler.
	 */
	class ClassCut implements Runnable {
		@Override
		public void run() {
			while (secondsLeft > 0) {
				secondsLeft--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Reads the field when the post runs on the UI thread, not the value at
						// the time it was posted.
						register_get.setText(secondsLeft + "");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After the loop reaches 0, the label text is restored and code requests are allowed
			// again.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					register_get.setText("获取验证码");
					canRequestCode = true;
				}
			});
			secondsLeft = 60;
		}
	}
}

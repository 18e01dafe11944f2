/*
 * Resets a forgotten password through an SMS code in two server calls. postForgetCode sends the
 * phone number to request a code. postForget checks the form, then sends the phone, the code and
 * the new password. Each reply is either plain JSON or AES-encrypted text; the callback decodes
 * it, stores the server text in tip and posts a code to handler. Code 100 starts the ClassCut
 * thread, which counts down on the get-code button through mHandler. The flag time blocks new
 * requests until the countdown ends.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import jin.example.migj.http.HttpUtils.CallBack;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends Activity implements OnClickListener {
	private LinearLayout forget_back;
	private EditText forget_phone;
	private EditText forget_code;
	private TextView forget_get;
	private TextView forget;
	/**
	 * Cleared when a code is sent and set again by ClassCut at the end of the countdown, so only
	 * one code request can run per 60 seconds.
	 */
	private boolean time = true;
	/**
	 * Seconds left in the countdown. The ClassCut thread writes it, and the runnables posted to
	 * the main thread read it.
	 */
	int i = 60;
	private EditText newpass_pass;
	private EditText newpass_pass2;
	private Handler mHandler = new Handler();
	/**
	 * Holds the server's "resulf" text. The callback sets it before sending the message, and cases
	 * 101 and 201 show it.
	 */
	String tip;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the preference store before postForget can write "username" to it.
		SharedPreferencesMgr.init(this, "preference");
		GjApplication.getInstance().addActivity(this);
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_forget);
		forget_back = (LinearLayout) findViewById(R.id.forget_back);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_code = (EditText) findViewById(R.id.forget_code);
		forget_get = (TextView) findViewById(R.id.forget_get);
		forget = (TextView) findViewById(R.id.forget);

		newpass_pass = (EditText) findViewById(R.id.newpass_pass);
		newpass_pass2 = (EditText) findViewById(R.id.newpass_pass2);
		forget_get.setOnClickListener(this);
		forget_back.setOnClickListener(this);
		forget.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_back:
			finish();
			break;
		case R.id.forget_get:
			if (time) {
				postForgetCode();
			} else {
				Toast.makeText(this, "60s后重新发送验证码", 3000).show();
			}
			break;
		case R.id.forget:
			hideSoftInputView();
			postForget();
			break;
		default:
			break;
		}

	}

	private void postForgetCode() {
		String username = forget_phone.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			forget_phone.requestFocus();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else if (!MyTool.isMobileNO(username)) {
			Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else {

			// The phone number goes into the form body unencoded. It has passed the empty, network
			// and isMobileNO checks above.
			String pers = "username=" + username;

			pd.show();
			try {

				String url = "https://app.rental.example/tenant.php/home/index/forget_send_sms";
				HttpUtils.doPostAsyn(url, pers, handler, new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// the reply comes either as plain JSON or AES-encrypted
						String content = null;
						// Plain JSON is used as it is. Anything else goes to AES decryption; if that
						// throws, the reply is reported like a failed request (-101).
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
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
							// If status or resulf is missing, getString throws, the catch only
							// logs it, and no message is sent.
							String status = jsonObject.getString("status");
							tip = jsonObject.getString("resulf");
							pd.dismiss();
							if (status.equals("success")) {
								message.what = 100;

							} else {
								message.what = 101;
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

	private void postForget() {
		String username = forget_phone.getText().toString().trim();
		String code = forget_code.getText().toString().trim();
		String pass = newpass_pass.getText().toString();
		String pass2 = newpass_pass2.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			forget_phone.requestFocus();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			forget_code.requestFocus();
		} else if (TextUtils.isEmpty(pass)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			newpass_pass.requestFocus();
		} else if (TextUtils.isEmpty(pass2)) {
			Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			newpass_pass2.requestFocus();
		} else if (pass.length() < 6) {
			Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(pass2)) {
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			newpass_pass.requestFocus();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// The password is URL-encoded, since it may hold &, + or %.
			String pers = null;
			// Java requires UTF-8 support, so the catch below is not reached in practice and pers
			// is always set.
			try {
				pers = "username=" + username + "&code=" + code
						+ "&password=" + URLEncoder.encode(pass, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			JSONObject jsonpost = new JSONObject();
			try {
				jsonpost.put("code", code);
				jsonpost.put("username", username);
				jsonpost.put("password", pass);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			pd.show();
			try {
				String url = "https://app.rental.example/tenant.php/home/index/reset_password";
				HttpUtils.doPostAsyn(url, pers, handler, new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e2) {
								e2.printStackTrace();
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
								message.what = 200;
								// The phone number is saved under "username" only when the reset
								// succeeds.
								SharedPreferencesMgr.setString("username",
										username);
							} else {
								message.what = 201;
							}
							handler.sendMessage(message);
						} catch (JSONException e2) {
							e2.printStackTrace();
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

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				Toast.makeText(getApplicationContext(), "验证码发送成功，请注意查收", 3000)
						.show();
				// time is cleared before the thread starts, and the button shows "60" right away,
				// so a second tap only gets the wait toast.
				time = false;
				forget_get.setText("60");
				new Thread(new ClassCut()).start();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT)
						.show();
				break;
			case 200:
				// A successful reset closes the screen without a toast; the saved username stays
				// in preferences.
				finish();
				break;
			case 201:
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT)
						.show();
				break;
			// -101 comes from HttpUtils.doPostAsyn when a request fails, and from the callbacks
			// when a reply cannot be decrypted.
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试",
						3000).show();
				break;
			}
		};
	};

	/**
	 * The countdown runs on its own thread and updates views only through runnables posted to
	 * mHandler. For example, the first pass lowers i from 60 to 59, shows 59 and sleeps 1 s. After
	 * 60 passes i is 0, the button reads "获取" and time is true again.
	 */
	class ClassCut implements Runnable {
		public void run() {
			while (i > 0) {
				// i 每次迭代减1
				i--;
				// 发送消息到主线程
				mHandler.post(new Runnable() {
					public void run() {
						// 此处将i转换成字符串显示
						forget_get.setText(i + "");
					}
				});
				try {
					// 让线程每次睡眠1s
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 把获取验证码按钮的显示文字改回“获取”
			mHandler.post(new Runnable() {
				public void run() {
					forget_get.setText("获取");
					time = true;
				}
			});
			// i重新赋值60，以便下次重新获取
			i = 60;
		}
	}

	/**
	 * Hides the keyboard from the focused view unless the window's soft input state is already
	 * hidden; with no focused view it does nothing.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}

/*
 * Binds a phone number to the stored user in two steps: a tap on the get button posts the number
 * to a code endpoint, and a tap on the bind button posts the number, the entered code and the
 * saved user id to a binding endpoint. Both requests go through HttpUtils.doPostAsyn; their
 * callbacks decrypt or parse the reply, store the server text in tip and post a code to handler,
 * which shows toasts on the main thread. A successful code request clears time and starts
 * ClassCut, which counts i down on a background thread, posts each value to the button through
 * mHandler, then restores the label and the flag. A successful binding writes username_building as
 * "1" and closes the screen.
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

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定
 */
public class PhoneBindingActivity extends Activity implements View.OnClickListener {
	private LinearLayout phone_binding_back;
	private EditText phone_binding_code, phone_binding;
	private TextView binding, phone_binding_get;
	private String bindingStr;
	private ProgressDialog pd;
	/**
	 * Starts as "0" and is replaced in onCreate by the capture extra, which is null when the extra
	 * is absent; nothing in this class reads it afterwards.
	 */
	private String capture = "0";
	private String tip;
	/**
	 * Cleared by a successful code request and set back only when ClassCut finishes its countdown,
	 * so a second code request waits for the countdown to end.
	 */
	private boolean time = true;// 避免按钮重复点击
	/**
	 * Seconds left in the resend countdown; decremented by ClassCut's thread, displayed by the
	 * runnables it posts, and reset to 60 when a countdown ends.
	 */
	int i = 60;
	/**
	 * Created with the activity on the main thread, so runnables that ClassCut posts here update
	 * the button on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Codes 100/101 come from the code request and 200/201 from the binding request. -101 (a
	 * failed request or a reply that cannot be decrypted) is handled only by dismissing the dialog
	 * and showing a network toast.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试",
						3000).show();
				break;
			case 100:
				// tip was written by the callback before the message was sent, so the toast shows
				// the server text for this reply.
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				time = false;
				// Shows 60 at once; ClassCut decrements before posting, so its first update shows
				// 59.
				phone_binding_get.setText("60");
				new Thread(new ClassCut()).start();
				break;

			case 101:
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();

				break;
			case 200:
				Toast.makeText(getApplicationContext(), "手机绑定成功", Toast.LENGTH_SHORT).show();
				// Recorded in the "preference" store opened in onCreate, and only after the server
				// reports success.
				SharedPreferencesMgr.setString("username_building", "1");
				finish();
				break;
			case 201:
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();

				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		// Opens the store before postBinding reads the saved id from it or the handler writes the
		// binding flag.
		SharedPreferencesMgr.init(PhoneBindingActivity.this, "preference");
		Intent intent = getIntent();
		bindingStr = intent.getStringExtra("bindingStr");
		capture = intent.getStringExtra("capture");
		// One dialog serves both requests; it is shown before each request and dismissed by case
		// -101 or by the callbacks after a reply is parsed.
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		setContentView(R.layout.activity_phone_binding);
		phone_binding = (EditText) findViewById(R.id.phone_binding);
		phone_binding_back = (LinearLayout) findViewById(R.id.phone_binding_back);
		phone_binding_code = (EditText) findViewById(R.id.phone_binding_code);
		
		phone_binding_get = (TextView) findViewById(R.id.phone_binding_get);
		binding = (TextView) findViewById(R.id.binding);
		phone_binding_back.setOnClickListener(this);
		phone_binding_get.setOnClickListener(this);
		binding.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_binding_back:
			finish();
			break;
		case R.id.phone_binding_get:
			// While a countdown runs time is false, so taps only show a wait toast and no request
			// is sent.
			if (time) {
				postGetCode();
			} else {
				Toast.makeText(this, "60s后重新发送验证码", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.binding:
			postBinding();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void postGetCode() {
		String username = this.phone_binding.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			this.phone_binding.requestFocus();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// The body is a single key=value pair built from the trimmed number.
			String pers = "username=" + username;
			pd.show();
			try {
				String url = "https://app.example/tenant.php/home/index/register_sms";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						String content = result;
						// When Constants.isJSONValid3 rejects the raw reply it is decrypted with
						// AESCrypt first; a decrypt failure posts -101 and stops here.
						if (!Constants.isJSONValid3(result)) {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);

							} catch (Exception e1) {
								e1.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}

						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");
							// The server's message is under the key "resulf"; optString yields an
							// empty string when it is missing.
							tip = jsonObject.optString("resulf");
							// The dialog is dismissed on both branches; if parsing throws, no
							// message is sent, so neither the toast nor the countdown happens.
							if (status.equals("success")) {
								message.what = 100;
								pd.dismiss();
							} else {
								message.what = 101;
								pd.dismiss();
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

	/**
	 * 手机绑定
	 */
	private void postBinding() {
		String mobile = this.phone_binding.getText().toString().trim();
		String code = this.phone_binding_code.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			this.phone_binding.requestFocus();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			this.phone_binding_code.requestFocus();
		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// user_id comes from the saved "id" preference and is empty when none is stored.
			String pers = "mobile=" + mobile + "&code=" + code +"&user_id="+ SharedPreferencesMgr.getString("id", "");
			pd.show();
			try {
				String url = "https://app.example/tenant.php/home/Tenant/mobile_binding";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// Unlike the code request, this reply is always decrypted; a reply that
						// fails to decrypt becomes -101.
						String content = null;
						try {
							AESCrypt aesCrypt = new AESCrypt();
							content = aesCrypt.decrypt(result);

						} catch (Exception e1) {
							e1.printStackTrace();
							handler.sendEmptyMessage(-101);
							return;
						}

						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");
							tip = jsonObject.optString("resulf");
							// Dismissed before branching, so both 200 and 201 leave the dialog
							// closed.
							pd.dismiss();
							if (status.equals("success")) {
								message.what = 200;
							} else {
								message.what = 201;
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

	/**
	 * 验证码重发倒计时
	 */
	class ClassCut implements Runnable {

		@Override
		public void run() {
			// Each pass decrements i before posting, so the label shows 59 down to 0, one step per
			// second, about a minute in all.
			while (i > 0) {
				i--;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Reads i when the runnable runs on the main thread, so it shows the value
						// current at that moment.
						phone_binding_get.setText(i + "");

					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// After the loop, the label is restored and time is set so the get button sends
			// requests again.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					phone_binding_get.setText("获取");
					time = true;
				}
			});
			// Reset here so the next countdown again starts from 60.
			i = 60;
		}
	}
}

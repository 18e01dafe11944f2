/*
 * Second step of a password reset: the user types a new password twice, and the screen posts it
 * together with the user name and code passed in the starting intent. postForget checks the fields
 * and the network, shows the progress dialog and sends the request. The callback parses the reply,
 * stores the tip and sends a code to handler, which finishes the screen or shows a toast on the
 * main thread. The tip field is the only data the callback and handler share, so it must be
 * written before the message is sent.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetNextActivity extends Activity implements View.OnClickListener {

	private LinearLayout forget_back;
	private TextView mForgetBtn;
	private EditText newpass_pass, newpass_pass2;

	private ProgressDialog pd;
	private String tip;
	/**
	 * Filled from the starting intent's userName and code extras. If an extra is absent the field
	 * stays null, and string concatenation then puts the text null into the request body.
	 */
	private String username, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next);
		initView();
	}

	public void initView() {

		pd = new ProgressDialog(ForgetNextActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		
		newpass_pass = (EditText) findViewById(R.id.newpass_pass);
		newpass_pass2 = (EditText) findViewById(R.id.newpass_pass2);
		forget_back = (LinearLayout) findViewById(R.id.forget_back);

		mForgetBtn = (TextView) findViewById(R.id.forgetBtn);
		mForgetBtn.setOnClickListener(this);
		forget_back.setOnClickListener(this);
		
		if (getIntent().hasExtra("userName")) {
			username = getIntent().getStringExtra("userName");
		}
		
		if (getIntent().hasExtra("code")) {
			code = getIntent().getStringExtra("code");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_back:
			ForgetNextActivity.this.finish();
			break;
			
		case R.id.forgetBtn:
			postForget();
			break;

		}
	}

	@SuppressWarnings("all")
	private void postForget() {
		String pass = newpass_pass.getText().toString();
		String pass2 = newpass_pass2.getText().toString();

		// Checks run in order and stop at the first failure: empty password, empty confirmation,
		// then a mismatch. A mismatch sends focus back to the first field so both can be retyped.
		if (TextUtils.isEmpty(pass)) {// 判断密码是否为空
			Toast.makeText(ForgetNextActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			newpass_pass.requestFocus();
		} else if (TextUtils.isEmpty(pass2)) {
			Toast.makeText(ForgetNextActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			newpass_pass2.requestFocus();
		} else if (!pass.equals(pass2)) {
			Toast.makeText(ForgetNextActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			newpass_pass.requestFocus();
		} else if (!Network.checkNetWork(ForgetNextActivity.this.getApplicationContext())) {
			Toast.makeText(ForgetNextActivity.this, "请检查您的网络", 3000).show();
		} else if (!Network.checkNetWork(ForgetNextActivity.this.getApplicationContext())) {
			Toast.makeText(ForgetNextActivity.this, "请检查您的网络", 3000).show();
		} else {
			// This form-encoded body is what reset_password receives, with the fields username,
			// code and password; the password is URL-encoded where the request is sent.
			String pers = "username=" + username + "&code=" + code + "&password=";
			JSONObject jsonpost = new JSONObject();
			try {
				jsonpost.put("code", code); // 验证码
				jsonpost.put("username", username); // 帐号，也即是手机号码
				jsonpost.put("password", pass); // 设置的新密码

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The progress dialog stays up until the callback has read status and resulf; it is
			// dismissed there, or by -101 when the request fails or the reply can't be read.
			pd.show();

			try {
				// 创建Post请求
				String url = "https://app.tenant.example/tenant.php/home/index/reset_password";
				System.out.println("接口--》" + url);
				// The password is the last field, so appending its encoded value completes pers;
				// for a password a&b the tail becomes password=a%26b.
				HttpUtils.doPostAsyn(url, pers + URLEncoder.encode(pass, "UTF-8"), handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("忘记密码返回数据--》" + result);
						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							// getString, unlike optString, throws when status or resulf is
							// missing, so such a reply goes to -101 rather than sending 200 or
							// 201.
							tip = jsonObject.getString("resulf");
							pd.dismiss();
							if (status.equals("success")) {
								message.what = 200;
								// The account is saved under the username key only on success,
								// before the handler finishes the screen.
								SharedPreferencesMgr.setString("username", username);
							} else {
								message.what = 201;
							}
							handler.sendMessage(message);
							System.out.println("返回数据--》" + jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-101);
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
	 * Code 200 finishes the screen; code 201 toasts the tip that the callback set; -101 (a failed
	 * request or an unreadable reply) dismisses the dialog and says so.
	 */
	@SuppressWarnings("all")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// forget
				ForgetNextActivity.this.finish();
				break;
			case 201:
				// The message carries no payload; the toast text is the tip field that the
				// callback wrote before sending 201.
				Toast.makeText(ForgetNextActivity.this.getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				break;
			case -101:
				pd.dismiss();
				Toast.makeText(ForgetNextActivity.this.getApplicationContext(), "网络连接异常,请稍候再试", 3000).show();
				break;

			}
		}
	};

}

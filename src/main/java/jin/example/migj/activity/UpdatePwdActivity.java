/*
 * Lets a signed-in tenant change their password. The form checks the old password and two copies
 * of the new one, then posts them with the stored user id and token. The reply is decrypted with
 * AESCrypt, parsed as JSON and turned into a Message for the handler. The handler shows the
 * server's text and closes the screen on success. Network work goes through HttpUtils.doPostAsyn,
 * and all view changes happen in the handler.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends Activity implements android.view.View.OnClickListener {
	private EditText pass1,pass2,oldpass;
	private TextView sure;
	private LinearLayout upd_back;
	/**
	 * Page name reported to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "ArgreeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upwd);
		upd_back=(LinearLayout) findViewById(R.id.upd_back);
		pass1=(EditText) findViewById(R.id.pass1);
		pass2=(EditText)findViewById(R.id.pass2);
		oldpass=(EditText) findViewById(R.id.oldpass);
		sure=(TextView) findViewById(R.id.sure);
		upd_back.setOnClickListener(this);
		sure.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upd_back:
			finish();
			break;
		case R.id.sure:
			send();
			break;
		}
	}
	/**
	 * Checks run in order and stop at the first failure: network, then an empty old password, then
	 * either new copy shorter than six characters, then a mismatch. Example: "abc123" and "abc124"
	 * pass the length check, since both have six characters, but fail the equality check.
	 */
	private void send() {
		if (!Network.checkNetWork(UpdatePwdActivity.this)) {
			Toast.makeText(UpdatePwdActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		} else {
			final String new_pass1=pass1.getText().toString();
			 String new_pass2=pass2.getText().toString();
			 String oldPass=oldpass.getText().toString();
		 if(oldPass.equals("")){
			 Toast.makeText(UpdatePwdActivity.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
		 }else if(new_pass1.length()<6||new_pass2.length()<6){
			 Toast.makeText(UpdatePwdActivity.this, "密码长度不能少于6位数！", Toast.LENGTH_SHORT).show();
			} else if(!new_pass1.equals(new_pass2)){
				Toast.makeText(UpdatePwdActivity.this, "两次密码不相等！", Toast.LENGTH_SHORT).show(); 
			}else{
				// Both passwords are URL-encoded, since they may hold &, + or %.
				String post = null;
				try {
					post = "user_id=" + SharedPreferencesMgr.getString("id", "")
							+ "&password="+URLEncoder.encode(new_pass1, "UTF-8")
							+ "&or_password="+URLEncoder.encode(oldPass, "UTF-8")+"&token="+
							SharedPreferencesMgr.getString("token", "");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run; if it did, post would stay null.
					e.printStackTrace();
				}
				
				String url = "https://app.rental-portal.example/tenant.php/home/index/edit_password";
				try {
					HttpUtils.doPostAsyn(url, post,
							handler, new HttpUtils.CallBack() {

								@Override
								public void onRequestComplete(String result) {
									String content = null;
									try {
										AESCrypt aesCrypt= new AESCrypt();
										content= aesCrypt.decrypt(result);

									} catch (Exception e) {
										// An unreadable reply is dropped like a failed request,
										// which this screen does not report either.
										e.printStackTrace();
										return;
									}
									// Reached only after decryption succeeded. A status other than
									// "success" becomes code 200, and in both cases the server's
									// "resulf" text travels as message.obj.
									if (!result.equals("")) {
										Message message = new Message();
										try {
											JSONObject jsonObject = new JSONObject(content);
											String status = jsonObject.optString("status");
											String res = jsonObject.optString("resulf");
											if (status.equals("success")) {
												message.what=100;
												message.obj=res;
												handler.sendMessage(message);
											} else {
												message.what=200;
												message.obj=res;
												handler.sendMessage(message);
											}
										} catch (JSONException e) {
											// Malformed JSON sends no message, so the screen stays
											// open with no feedback.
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
		}
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views and call finish.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success the screen shows the server message and closes. Code 200 shows the
			// message and leaves the form open for another try.
			case 100:
				Toast.makeText(UpdatePwdActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 200:
				Toast.makeText(UpdatePwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
}

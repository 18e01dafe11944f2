/*
 * Lets the user pick one of two sexes and saves it on the server. A tap on save runs
 * postEditPerson, which builds a JSON body from the chosen value and the stored user id and token,
 * and sends it with HttpUtils.doPostAsyn. The callback reads the reply status and passes a message
 * code to handler, which shows a toast on the main thread and, on success, closes the screen with
 * result code 5. The field sex is shared between the click path and the callback.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.HttpUtils.CallBack;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSexActivity extends Activity implements OnClickListener {
	
	private LinearLayout edit_back;
	private TextView save;
	private CheckBox edit_gril;
	private CheckBox edit_boy;
	private String sex;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		// pd is always null on a new instance, so the dialog is built on every onCreate; the
		// callbacks dismiss it.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		initView();
	}
	private void initView() {
		setContentView(R.layout.activity_edit_sex);
		edit_back =(LinearLayout) findViewById(R.id.edit_sback);
		save = (TextView) findViewById(R.id.edit_ssave);
		edit_gril =(CheckBox) findViewById(R.id.edit_gril);
		edit_boy = (CheckBox) findViewById(R.id.edit_boy);
		
		// the two boxes act as a single choice
		edit_gril.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Unchecking the other box fires its listener too, but that box is then unchecked,
				// so its branch does nothing and the two listeners do not loop.
				if(edit_gril.isChecked()){
					edit_boy.setChecked(false);
				}
				
			}
		});
		edit_boy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(edit_boy.isChecked()){
					edit_gril.setChecked(false);
				}
				
			}
		});
		
		
		edit_back.setOnClickListener(this);
		save.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_sback:
			finish();
			break;
		case R.id.edit_ssave:
			postEditPerson();
			break;
		default:
			break;
		}
		
	}

	/**
	 * sex is only assigned when a box is checked; before any choice it is null, and with neither
	 * box checked it keeps the value from an earlier save.
	 */
	private void postEditPerson() {
		if(edit_gril.isChecked()){
			sex = "女";
		}else if(edit_boy.isChecked()){
			sex = "男";
		}
		if(sex == null || sex.equals("")){
			Toast.makeText(this, "请选择性别", 3000).show();
		}else if(! Network.checkNetWork(getApplicationContext())){
			Toast.makeText(this, "请检查您的网络", 3000).show();
		}else{
		
			JSONObject jsonPost= new JSONObject();
			try {
				// Both values come from preferences, with an empty string when they are missing.
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
				jsonPost.put("token", SharedPreferencesMgr.getString("token", ""));
				jsonPost.put("sex", sex);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		try {
			System.out.println("更改用户姓名提交数据--》" + sex);
			String url = "https://app.rental.example/tenant.php/home/Tenant/ver_112_update_info";
			System.out.println("接口--》" + url);
			pd.show();
			// handler is also passed to doPostAsyn, which can post to it directly; the callback
			// uses the same handler.
			HttpUtils.doPostAsyn(url, jsonPost.toString(), handler,
					new CallBack() {

						@Override
						public void onRequestComplete(String result) {
							System.out.println("更改用户姓名返回数据--》" + result);
							Message message = new Message();
							// An empty reply sends no message from here.
							if (!result.equals("")){
								pd.dismiss();
								JSONObject jsonObject=null;
								try {
									jsonObject =new JSONObject(result);
									// optString gives "" for a missing status, so anything but
									// exactly "success" maps to 200.
									String status = jsonObject.optString("status");
									if (status.equals("success")) {
										message.what = 100;
										// The local copy is updated here, before handler sees code
										// 100.
										SharedPreferencesMgr.setString("sex", sex);
									} else {
										message.what = 200;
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
	 * The handler is created with the activity, so handleMessage runs on the main thread, and the
	 * toasts and finish are done there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				Toast.makeText(getApplicationContext(), "更改用户性别成功", 3000).show();
				SharedPreferencesMgr.setString("userStatus", "1");
				// Result code 5 tells the calling activity that the sex was changed; userStatus is
				// set to "1" just before.
				EditSexActivity.this.setResult(5);
				finish();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), "更改用户性别失败", 3000).show();
				break;
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", 3000).show();
				break;
			}
		};
	};
}

/*
 * Shows profile fields and account bindings read from preferences and redraws them in onResume,
 * after any editor returns. Name, sex, password and phone binding are edited in other screens. The
 * ID number is typed into a ReNamePopupwindow whose buttons call this activity's onClick, then
 * posted as JSON; the reply is read as plain JSON or AES-decrypted. Server replies, the head image
 * and errors all reach one main-thread handler by message code. usernameChange and idenChange both
 * lock their field against editing and decide the stored complete value.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.PostPic;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.popupwindow.ReNamePopupwindow;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: the stored profile (Tenant/info as news.MainActivity saved it). Name and ID number
 * can each be filled in once; with both, "complete" becomes "3" and suites can be bound.
 */
public class PersonMageActivity extends Activity implements View.OnClickListener {

	private ImageView mHead;
	private TextView mUsername, mNickname, mName, mSex, mIden;
	private View mArrowName, mArrowIden;
	private View mPhoneY, mPhoneN, mWeiY, mWeiN, mQQY, mQQN;
	private ReNamePopupwindow mIdenPopup;
	/**
	 * Used only by the ID number request; messages 100, 200 and -101 dismiss it.
	 */
	private ProgressDialog pd;
	/**
	 * Holds the submitted number until message 100 stores it; a later submission overwrites it.
	 */
	private String mPaperwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		SharedPreferencesMgr.init(this, "preference");
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		initView();
		// The head image is fetched once per creation, not on resume, and only when a URL is
		// stored.
		if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals("")) {
			loadingHead(SharedPreferencesMgr.getString("info_thumb_url", ""));
		}
	}

	private void initView() {
		setContentView(R.layout.activity_personmage);
		mHead = (ImageView) findViewById(R.id.personmage_head);
		mUsername = (TextView) findViewById(R.id.personmage_username);
		mNickname = (TextView) findViewById(R.id.personmage_nickname);
		mName = (TextView) findViewById(R.id.personmage_name);
		mSex = (TextView) findViewById(R.id.personmage_sex);
		mIden = (TextView) findViewById(R.id.personmage_iden);
		mArrowName = findViewById(R.id.arrow_name);
		mArrowIden = findViewById(R.id.arrow_iden);
		mPhoneY = findViewById(R.id.personmage_phonebindingy);
		mPhoneN = findViewById(R.id.personmage_phonebindingn);
		mWeiY = findViewById(R.id.personmage_weibindingy);
		mWeiN = findViewById(R.id.personmage_weibindingn);
		mQQY = findViewById(R.id.personmage_qqbindingy);
		mQQN = findViewById(R.id.personmage_qqbindingn);
		findViewById(R.id.personmage_back).setOnClickListener(this);
		findViewById(R.id.personmage_edit_name).setOnClickListener(this);
		findViewById(R.id.personmage_edit_sex).setOnClickListener(this);
		findViewById(R.id.personmage_edit_iden).setOnClickListener(this);
		findViewById(R.id.personmage_change_pass).setOnClickListener(this);
		mPhoneN.setOnClickListener(this);
		mWeiN.setOnClickListener(this);
		// The popup gets this activity as its listener, which is why its negativeButton and
		// positiveButton ids are handled in onClick.
		mIdenPopup = new ReNamePopupwindow(this, this);
		mIdenPopup.setTitle("身份证号");
	}

	/**
	 * The editors save what they change in the preferences, so the page is redrawn from them
	 * whenever it comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showInfo();
	}

	private void showInfo() {
		mUsername.setText(SharedPreferencesMgr.getString("username", ""));
		mNickname.setText(SharedPreferencesMgr.getString("wechat_nickname", ""));
		mName.setText(SharedPreferencesMgr.getString("name", ""));
		mSex.setText(SharedPreferencesMgr.getString("sex", ""));
		mIden.setText(SharedPreferencesMgr.getString("paperwork", ""));
		// The arrow shows while the field can still be filled in.
		mArrowName.setVisibility(isNameSet() ? View.GONE : View.VISIBLE);
		mArrowIden.setVisibility(isIdenSet() ? View.GONE : View.VISIBLE);
		showBinding(SharedPreferencesMgr.getString("username_building", ""), mPhoneY, mPhoneN);
		showBinding(SharedPreferencesMgr.getString("weixin_building", ""), mWeiY, mWeiN);
		showBinding(SharedPreferencesMgr.getString("qq_building", ""), mQQY, mQQN);
	}

	private void showBinding(String building, View yes, View no) {
		// Only "1" counts as bound; an empty or any other value shows the unbound view.
		yes.setVisibility(building.equals("1") ? View.VISIBLE : View.GONE);
		no.setVisibility(building.equals("1") ? View.GONE : View.VISIBLE);
	}

	private boolean isNameSet() {
		return SharedPreferencesMgr.getString("usernameChange", "").equals("1");
	}

	private boolean isIdenSet() {
		return SharedPreferencesMgr.getString("idenChange", "").equals("1");
	}

	/**
	 * "complete" as Tenant/info gives it: 1 name only, 2 ID number only, 3 both, 0 neither.
	 */
	private void updateComplete() {
		// Example: name set but ID number not gives "1"; after the ID number is saved as well, the
		// value becomes "3".
		String complete = isNameSet() ? (isIdenSet() ? "3" : "1") : (isIdenSet() ? "2" : "0");
		SharedPreferencesMgr.setString("complete", complete);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personmage_back:
			finish();
			break;
		case R.id.personmage_edit_name:
			if (isNameSet()) {
				Toast.makeText(this, "真实姓名已填写，不可更改", 3000).show();
			} else {
				// Request code 1 is the one onActivityResult checks; the sex editor's code 2 needs
				// no handling because onResume redraws from preferences.
				startActivityForResult(new Intent(this, EditNameActivity.class), 1);
			}
			break;
		case R.id.personmage_edit_sex:
			startActivityForResult(new Intent(this, EditSexActivity.class), 2);
			break;
		case R.id.personmage_edit_iden:
			if (isIdenSet()) {
				Toast.makeText(this, "身份证号已填写，不可更改", 3000).show();
			} else {
				// Clears the previous text each time the popup opens.
				mIdenPopup.setContent("");
				mIdenPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.personmage_change_pass:
			startActivity(new Intent(this, UpdatePwdActivity.class));
			break;
		case R.id.personmage_phonebindingn:
			startActivity(new Intent(this, PhoneBindingActivity.class));
			break;
		case R.id.personmage_weibindingn:
			bindWeixin();
			break;
		// The two buttons of the ID number popup.
		case R.id.negativeButton:
			mIdenPopup.dismiss();
			break;
		case R.id.positiveButton:
			String paperwork = mIdenPopup.getContent().trim();
			if (paperwork.equals("")) {
				Toast.makeText(this, "身份证号不能为空", 3000).show();
			} else if (!Network.checkNetWork(getApplicationContext())) {
				Toast.makeText(this, "请检查您的网络", 3000).show();
			} else {
				mIdenPopup.dismiss();
				postIden(paperwork);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * EditNameActivity answers 5 once the name is saved (it marks usernameChange itself).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 5) {
			updateComplete();
		}
	}

	/**
	 * Asks WeChat to sign in; its answer reaches WXEntryActivity, where the state "weixin_binding"
	 * makes it a binding of this account.
	 */
	private void bindWeixin() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Without the WeChat app no request is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您未安装微信", 3000).show();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "weixin_binding";
		api.sendReq(req);
	}

	/**
	 * Saves the ID number the way EditNameActivity and EditSexActivity save theirs.
	 */
	private void postIden(String paperwork) {
		mPaperwork = paperwork;
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("user_id", SharedPreferencesMgr.getString("id", ""));
			postJson.put("token", SharedPreferencesMgr.getString("token", ""));
			postJson.put("paperwork", paperwork);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url = "https://app.rental.example/tenant.php/home/Tenant/ver_112_update_info";
		// The dialog stays up until the handler receives 100, 200 or -101.
		pd.show();
		HttpUtils.doPostAsyn(url, postJson.toString(), handler, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result.equals("")) {
					return;
				}
				String content = null;
				// A reply that isJSONValid3 accepts is used as is; anything else is AES-decrypted,
				// and a failed decrypt leaves content null.
				if (Constants.isJSONValid3(result)) {
					content = result;
				} else {
					try {
						content = new AESCrypt().decrypt(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Message message = new Message();
				// Defaults to failure, so a null content, unparsable JSON or any status other than
				// "success" all report failure.
				message.what = 200;
				try {
					if (new JSONObject(content).optString("status").equals("success")) {
						message.what = 100;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		});
	}

	private void loadingHead(final String url) {
		new Thread() {
			@Override
			public void run() {
				// Runs on its own thread because a network fetch is not allowed on the main
				// thread; a null bitmap keeps the layout's default head.
				Bitmap bitmap = PostPic.returnBitMap(url);
				if (bitmap != null) {
					handler.obtainMessage(101, bitmap).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Bound to the main thread, where the toasts, preference writes and view updates run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "身份证号保存成功", 3000).show();
				// Preferences change only after the server confirms; updateComplete then
				// recomputes complete, and showInfo hides the ID arrow.
				SharedPreferencesMgr.setString("paperwork", mPaperwork);
				SharedPreferencesMgr.setString("idenChange", "1");
				updateComplete();
				showInfo();
				break;
			case 200:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "身份证号保存失败", 3000).show();
				break;
			case 101:
				mHead.setImageBitmap((Bitmap) msg.obj);
				break;
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", 3000).show();
				break;
			}
		}
	};
}

/*
 * Shows a login screen, or skips it and opens MainActivity when the stored "IsLogin" flag says a
 * login already succeeded. The form checks the phone number and password, then posts them through
 * HttpUtils.doPostAsyn. The reply may be plain JSON or AES-encrypted text; the callback reads it,
 * saves the session values with SharedPreferencesMgr and sends a status code to the handler, which
 * shows toasts and opens MainActivity on the main thread. The fields tip and mTip carry the
 * server's text from the callback to the handler. Other links open registration, password recovery
 * or a WeChat authorization request.
 */
package jin.example.migj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jin.example.migj.GjApplication;
import jin.example.migj.MyTool;
import jin.example.migj.R;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler field below is an anonymous inner Handler, which lint reports as a possible leak;
 * this annotation turns that warning off.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {

    public static String TAG = "LoginActivity";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String openidString;
    private LinearLayout login_weixin, login_qq;
    private TextView forget_pass, toRegister, login;
    private EditText phoneEdit, passEdit;
    private boolean autoLogin = false;// 是否自动登录
    View layout;
    /**
     * Static, so the instance outlives this activity; onCreate creates and registers a new one
     * each time the activity is created.
     */
    public static IWXAPI api;
    /**
     * Holds the reply's "msg" field, which code 201 shows as a toast.
     */
    String mTip;
    /**
     * Holds the reply's "content" field: on success it is parsed as JSON holding the session
     * values; codes 401 and 301 show it as a toast.
     */
    String tip;
    private ProgressDialog pd;
    AlertDialog.Builder builder2;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the getInt and getString calls below, which read from this "preference"
        // store.
        SharedPreferencesMgr.init(this, "preference");
        GjApplication.getInstance().addActivity(this);
        // 获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // 将该app注册到微信
        api.registerApp(WX_APP_ID);
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));

        // 111 is the value postLogin stores in "IsLogin" after a successful login; any other
        // value, including the default 0, shows the form.
        if (SharedPreferencesMgr.getInt("IsLogin", 0) == 111) {
            autoLogin = true;
            startActivity(new Intent(this, MainActivity.class));
            // Finishing here means Back from MainActivity does not return to this screen.
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_login);
        LayoutInflater inflater = getLayoutInflater();
        layout = inflater.inflate(R.layout.res_dialog, (ViewGroup) findViewById(R.id.dialog));

        login_weixin = (LinearLayout) findViewById(R.id.login_weixin);
        login_qq = (LinearLayout) findViewById(R.id.login_qq);
        forget_pass = (TextView) findViewById(R.id.forget_pass);
        toRegister = (TextView) findViewById(R.id.to_register);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        passEdit = (EditText) findViewById(R.id.login_re);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);
        // Fills the phone field with the username saved by the last successful login.
        if (SharedPreferencesMgr.getString("username", "") != "") {
            phoneEdit.setText(SharedPreferencesMgr.getString("username", ""));
        }

        toRegister.setOnClickListener(this);
        login_weixin.setOnClickListener(this);
        forget_pass.setOnClickListener(this);
        if (SharedPreferencesMgr.getString("username", "") != null) {
            phoneEdit.setText(SharedPreferencesMgr.getString("username", ""));
        }
    }

    /**
     * 处理登录结果的handler
     */
    public Handler handler = new Handler() {
        // The Handler is created while the activity is built on the main thread, so this method
        // runs there and can touch the UI; postLogin's callback sends codes 200, 201 and 202.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case -101:
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试", 3000).show();
                break;
            case 400:
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                break;
            case 401:
                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                break;
            case 200:// 登录成功
                System.out.println("跳转是否执行--》");
                SharedPreferencesMgr.setString("loginType", "1");
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                break;
            case 201:
                Toast.makeText(getApplicationContext(), mTip, Toast.LENGTH_SHORT).show();
                break;
            case 202:
                Toast.makeText(getApplicationContext(), "数据有误!", Toast.LENGTH_SHORT).show();
                break;
            case 300:// 验证码发送成功
                Toast.makeText(getApplicationContext(), "验证码发送成功，请注意查收", 3000).show();
                break;
            case 301:
                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                break;
            case 700:
                // Code 700 expects msg.obj to be a JSONObject; it is only printed to the log.
                JSONObject response = (JSONObject) msg.obj;
                System.out.println("qq登录获取到的用户信息-->" + response);
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.to_register:
            intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
            break;
        case R.id.login_weixin:
            // The scope "snsapi_userinfo" asks WeChat for user-info access, and WeChat returns the
            // state string with its reply so the request can be matched. This class does not
            // handle that reply, and finish() closes this screen right after sending the request.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
            finish();
            break;
        case R.id.login:
            postLogin();
            break;
        case R.id.forget_pass:
            intent = new Intent(LoginActivity.this, ForgetActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * 登录接口
     */
    private void postLogin() {
        // Both inputs are trimmed, so leading and trailing spaces in the password are not sent.
        final String username = phoneEdit.getText().toString().trim();
        final String pass = passEdit.getText().toString().trim();
        // If a different phone number logs in, every stored preference is cleared, so the previous
        // user's id, token and "IsLogin" flag do not carry over.
        if (SharedPreferencesMgr.getString("username", "") != ""
                && !SharedPreferencesMgr.getString("username", "").equals(username)) {
            SharedPreferencesMgr.clearAll();
        }

        // The checks run in order and only the first one that fails shows a toast. For example, a
        // valid number with password "abc" (length 3) gets the six-character message and no
        // request is sent.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            phoneEdit.requestFocus();
        } else if (!MyTool.isMobileNO(username)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
        } else if (pass.length() < 6) {
            Toast.makeText(LoginActivity.this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pass)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            passEdit.requestFocus();
        } else if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
        } else {
            // Form-style body, e.g. "username=13800000000&password=abc123". The password is
            // URL-encoded, since it may hold &, + or %.
            String pers = null;
            try {
                pers = "username=" + username + "&password=" + URLEncoder.encode(pass, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The progress dialog stays up until the callback reaches a branch that dismisses it,
            // or the handler receives -101.
            pd.show();
            try {
                String url = "https://backend.example/api/AppEncryption/login_check";
                // The callback sends its result through handler instead of touching views itself,
                // so toasts and navigation happen on the main thread.
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        String content = null;
                        // The server reply may be plain JSON or an AES-encrypted string; only
                        // non-JSON text is passed to decrypt. If decrypt throws, content stays
                        // null and the reply is handled as unreadable (202).
                        if (Constants.isJSONValid3(result)) {
                            content = result;
                        } else {
                            try {
                                AESCrypt aesCrypt = new AESCrypt();
                                content = aesCrypt.decrypt(result);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        Message message = new Message();
                        try {
                            // An unreadable reply becomes message 202, which shows "数据有误!".
                            if (content != null) {
                                JSONObject jsonObject = new JSONObject(content);
                                // getString throws if "status" is missing; the catch below then
                                // only logs the error, and no message is sent.
                                String status = jsonObject.getString("status");
                                tip = jsonObject.optString("content");
                                mTip = jsonObject.optString("msg");
                                pd.dismiss();
                                if (status.equals("success")) {
                                    // "username" is copied to "logusername" before it is
                                    // overwritten below, so the order matters; after the clearAll
                                    // in postLogin the copy is "".
                                    SharedPreferencesMgr.setString("logusername",
                                            SharedPreferencesMgr.getString("username", ""));
                                    // optString gives the JSON text of a nested object, so this
                                    // works whether "content" arrives as an object or as a quoted
                                    // JSON string, e.g.
                                    // {"status":"success","content":{"user_id":"5","token":"t"}}.
                                    JSONObject contentObject = new JSONObject(tip);

                                    SharedPreferencesMgr.setString("binding", contentObject.optString("binding"));

                                    SharedPreferencesMgr.setString("id", contentObject.optString("user_id"));// 保存用户id
                                    SharedPreferencesMgr.setString("token", contentObject.optString("token"));
                                    SharedPreferencesMgr.setString("username", username);
                                    SharedPreferencesMgr.setString("loginType", "1");
                                    // Writing 111 makes onCreate skip the form the next time this
                                    // activity starts.
                                    SharedPreferencesMgr.setInt("IsLogin", 111);
                                    message.what = 200;
                                } else {
                                    pd.dismiss();
                                    message.what = 201;
                                }
                            } else {
                                pd.dismiss();
                                message.what = 202;
                            }
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app through GjApplication instead of just closing this activity;
        // returning true consumes the key, so the default Back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键退出应用
            GjApplication.getInstance().exit();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

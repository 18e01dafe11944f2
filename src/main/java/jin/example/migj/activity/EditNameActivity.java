/*
 * Lets the user set their real name once. The field is prefilled from the stored "name". Save
 * rejects blank input or no network, then asks for confirmation, because the name is final.
 * postEditPerson posts user id, token and name, and accepts either plain or AES-encrypted JSON. On
 * success the callback stores the name and the handler sets the status flags, returns result code
 * 5 and finishes.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import jin.example.migj.view.PayDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNameActivity extends Activity implements View.OnClickListener {

    private LinearLayout edit_back;
    private TextView save;
    private ProgressDialog pd;
    private EditText edit_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GjApplication.getInstance().addActivity(this);
        // pd is always null in a new instance, so the dialog is built once per creation.
        if (pd == null) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage(this.getResources().getString(R.string.Is_the_registered));

        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_edit_name);
        edit_back = (LinearLayout) findViewById(R.id.edit_back);
        save = (TextView) findViewById(R.id.edit_save);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_name.setText(SharedPreferencesMgr.getString("name", ""));

        edit_back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_back:
                this.finish();
                break;

            case R.id.edit_save:
                // Trimming makes whitespace-only input count as empty: "  " becomes "" and
                // triggers the blank-name toast.
                String name = edit_name.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(this, "真实姓名不能为空", 3000).show();
                } else if (!Network.checkNetWork(getApplicationContext())) {
                    Toast.makeText(this, "请检查您的网络", 3000).show();
                } else {
                    dialog(name);
                }
                break;
            default:
                break;
        }
    }

    public void dialog(final String name) {
        PayDialog.Builder builder = new PayDialog.Builder(this);
        builder.setMessage("您输入的姓名将是您租金收支的凭证，填写之后将不可更改，请确认无误");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only Resources.NotFoundException is caught here. The request method catches its
                // own runtime errors.
                try {
                    postEditPerson(name);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No pd.dismiss is needed here, because the callback dismisses the dialog before
                // sending 100 or 200.
                case 100:
                    Toast.makeText(getApplicationContext(), "更改用户姓名成功", 3000).show();
                    SharedPreferencesMgr.setString("userStatus", "1");
                    SharedPreferencesMgr.setString("usernameChange", "1");
                    // Result code 5 tells the launching activity that the name changed.
                    setResult(5);
                    finish();
                    break;

                case 200:
                    Toast.makeText(getApplicationContext(), "更改用户姓名失败", 3000).show();
                    break;
                case -101:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "网络连接异常，请稍候重试", 3000).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void postEditPerson(final String name) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", SharedPreferencesMgr.getString("id", ""));
            postJson.put("token", SharedPreferencesMgr.getString("token", ""));
            postJson.put("name", name);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // 不输出 token
            System.out.println("更改用户姓名提交数据--》" + name);
            String url = "https://app.rentals.example/tenant.php/home/Tenant/ver_112_update_info";
            System.out.println("接口--》" + url);
            pd.show();
            HttpUtils.doPostAsyn(url, postJson.toString(), handler, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    String content = result;
                    // A reply that already parses as JSON is used as is; anything else is
                    // decrypted. If decryption fails, content keeps the raw reply and the JSON
                    // parse below throws, so no message is sent.
                    if (!Constants.isJSONValid3(result)) {
                        try {
                            AESCrypt aesCrypt = new AESCrypt();
                            content = aesCrypt.decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    System.out.println("更改用户姓名返回数据--》" + result);

                    Message message = new Message();
                    if (!result.equals("")) {
                        // The progress dialog is closed only for a non-empty reply. The -101 case
                        // in the handler covers failed requests.
                        pd.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.optString("status").equals("success")) {
                                message.what = 100;
                                // Saved here, before the message is posted, so the stored name is
                                // updated by the time the handler finishes the activity.
                                SharedPreferencesMgr.setString("name", name);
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

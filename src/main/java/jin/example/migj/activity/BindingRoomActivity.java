/*
 * Shows a rental suite's details and binds the logged-in tenant to it. The suite comes either from
 * a JSON intent extra holding its id, or from a suite code. onCreate runs initData, and postRoome
 * fetches the suite. Each request callback decrypts the reply with AESCrypt, fills the shared
 * fields roomEntty, tip and isPerfect, then posts a numbered Message that the handler turns into
 * UI updates, toasts or navigation. The bind button calls postBinding. On success the handler
 * registers the returned building id as a JPush tag, opens BillActivity and finishes.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.activity.news.BillActivity;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.fragment.HomePageFragment;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.CustomDialog1;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingRoomActivity extends Activity implements View.OnClickListener {

    private String bindingStr = "";
    private TextView binding;
    private LinearLayout binding_back;

    /**
     * Starts at 2, the same value the toggle's checked branch sets. It is sent as "remark" by
     * postBinding (1 first stay, 2 renewal) and as "check" by postCode.
     */
    private int frist = 2;
    private TextView binding_roomnum, binding_type, binding_mianji,
            binding_rent, binding_peizhi, binding_starttime, binding_endtime,
            binding_ya;
    private RoomEntty roomEntty;
    private ToggleButton mTogBtn;
    private RelativeLayout binding_layou, nextPay_layou;
    private TextView nextPayText;
    private View nextPayLine;
    private String tip;
    private View binding_layous;
    private ProgressDialog pd;
    /**
     * Holds the building id stored after a successful bind and is passed to JPush as tags in
     * setBuildingTags. Being a set, repeated binds to one building keep a single tag.
     */
    Set<String> tage = new HashSet<String>();
    private String roomCode = "";
    /**
     * Stays null until postRoome's reply sets it. The code-path confirmation dialog treats null
     * like "0" and refuses to bind.
     */
    private String isPerfect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GjApplication.getInstance().addActivity(this);
        SharedPreferencesMgr.init(this, "preference");
        Intent intent = this.getIntent();
        bindingStr = intent.getStringExtra("bindingStr");
        roomCode = intent.getStringExtra("bindingCode");
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage(this.getResources().getString(R.string.Is_the_registered));
        // initData starts the request before initView assigns the views. This works because
        // handler was created on the main thread, so showUi runs only after onCreate has returned
        // and the views exist.
        initData();
        initView();
    }

    // 显示套间信息
    private void showUi() {
        if (roomEntty != null) {
            binding_roomnum.setText(roomEntty.roomNum);
            binding_type.setText(roomEntty.roomType);
            binding_mianji.setText(roomEntty.roomMj);
            binding_rent.setText(roomEntty.roomRent);
            binding_peizhi.setText(roomEntty.roomPeiz);
            binding_ya.setText(roomEntty.roomYa);
            binding_starttime.setText(roomEntty.lease_start_time);
            binding_endtime.setText(roomEntty.lease_end_time);
            nextPayText.setText(roomEntty.nextPay);
        }
    }

    private void initData() {
        // A non-null bindingStr always wins, even when it is empty. With bindingStr "" and
        // roomCode "A1", neither branch runs and nothing is fetched.
        if (bindingStr != null) {
            if (!bindingStr.equals("")) {
                roomEntty = new RoomEntty();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(bindingStr);
                    // optInt yields 0 when "suites_id" is absent. postRoome(0, "") then takes its
                    // code branch with an empty code.
                    roomEntty.roomId = jsonObject.optInt("suites_id");
                    // postRoome builds its request from roomEntty.roomId rather than from this
                    // argument. The two hold the same value here.
                    postRoome(roomEntty.roomId, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (roomCode != null && !roomCode.equals("")) {
            // On the code path the suite id is unknown (0) until postRoome's reply fills
            // roomEntty.roomId, which postBinding later sends.
            roomEntty = new RoomEntty();
            postRoome(0, roomCode);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_bindingroom);
        mTogBtn = (ToggleButton) findViewById(R.id.binding_frist);///首次还是续租变量的地方
        binding_back = (LinearLayout) findViewById(R.id.binding_back);
        binding_roomnum = (TextView) findViewById(R.id.binding_roomnum);
        binding_type = (TextView) findViewById(R.id.binding_type);
        binding_mianji = (TextView) findViewById(R.id.binding_mianji);
        binding_rent = (TextView) findViewById(R.id.binding_rent);
        binding_peizhi = (TextView) findViewById(R.id.binding_peizhi);
        binding = (TextView) findViewById(R.id.binding);
        binding_ya = (TextView) findViewById(R.id.binding_ya);
        binding_starttime = (TextView) findViewById(R.id.binding_starttime);
        binding_endtime = (TextView) findViewById(R.id.binding_endtime);
        binding_layou = (RelativeLayout) findViewById(R.id.binding_layou);
        binding_layous = findViewById(R.id.binding_layous);
        nextPayText = (TextView) findViewById(R.id.nextPayText);
        nextPay_layou = (RelativeLayout) findViewById(R.id.nextPay_layou);
        nextPayLine = findViewById(R.id.nextPayLine);
        binding.setOnClickListener(this);
        binding_back.setOnClickListener(this);
        // Checked (frist 2) shows the lease dates, next-payment row and their separators.
        // Unchecked (frist 1) hides them. The choice affects only what postBinding or postCode
        // later send.
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    frist = 2;
                    binding_layou.setVisibility(View.VISIBLE);
                    binding_layous.setVisibility(View.VISIBLE);
                    nextPay_layou.setVisibility(View.VISIBLE);
                    nextPayLine.setVisibility(View.VISIBLE);
                } else {
                    frist = 1;
                    binding_layou.setVisibility(View.GONE);
                    binding_layous.setVisibility(View.GONE);
                    nextPay_layou.setVisibility(View.GONE);
                    nextPayLine.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_back:
                this.finish();
                break;
            // Same precedence as initData. The suite path binds at once. The code path first asks
            // for confirmation and binds only when the suite was loaded and the server's
            // "is_perfect" was not "0".
            case R.id.binding:
                // 请求接口
                if (bindingStr != null) {
                    // An empty bindingStr ignores the click and does not fall through to the code
                    // branch, matching initData.
                    if (!bindingStr.equals("")) {
                        postBinding();
                    }
                } else if (roomCode != null && !roomCode.equals("")) {
                    CustomDialog1.Builder builder = new CustomDialog1.Builder(this);
                    builder.setMessage("确定是首次入住吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // isPerfect comes from the last suite reply. If the click
                                    // happens before that reply arrives, isPerfect is still null
                                    // and the toast is shown instead of binding.
                                    if (isPerfect == null || isPerfect.equals("0")) {
                                        Toast.makeText(
                                                BindingRoomActivity.this,
                                                "套间信息不完善!", 3000).show();
                                    } else {
                                        postBinding();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 获取套间信息
     */
    private void postRoome(int roomId, String code) {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
        } else {
            String pers = "";
            // A non-zero id sends "suites_id", otherwise "code". The body is form-encoded here,
            // while postBinding and postCode send a JSON string.
            if (roomId != 0) {
                pers = "id=" + SharedPreferencesMgr.getString("id", "")
                        + "&suites_id=" + roomEntty.roomId;
            } else {
                pers = "id=" + SharedPreferencesMgr.getString("id", "")
                        + "&code=" + code;
            }
            pd.show();
            try {
                String url = "https://app.rentals.example/tenant.php/home/rent/code_data";
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        String content = null;
                        try {
                            AESCrypt aesCrypt = new AESCrypt();
                            content = aesCrypt.decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unknown code is answered with the plain text "null", handled
                            // below; any other unreadable reply is reported like a failed request.
                            if (!result.equals("null")) {
                                handler.sendEmptyMessage(-101);
                                return;
                            }
                        }

                        Message message = new Message();
                        // These checks use the raw reply, not the decrypted content. So a plain
                        // "null" reply reaches the 201 branch even though decryption failed above.
                        if (!result.equals("")) {
                            try {
                                if (result.equals("null")) {
                                    tip = "套间码不合格";
                                    // 201 makes the handler toast tip and finish the activity,
                                    // since there is no suite to show.
                                    message.what = 201;
                                } else {
                                    JSONObject jsonObject = new JSONObject(
                                            content);
                                    if (jsonObject != null) {
                                        message.what = 200;
                                        roomEntty.roomMj = jsonObject
                                                .optString("suites_square"); // 套间面积大小

                                        roomEntty.roomNum = jsonObject
                                                .optString("suites_number"); // 套间号

                                        roomEntty.roomPeiz = jsonObject
                                                .optString("suites_configure");// 套间配置

                                        roomEntty.roomRent = jsonObject
                                                .optString("suites_rent"); // 套间每月租金

                                        roomEntty.roomType = jsonObject
                                                .optString("suites_type");

                                        roomEntty.roomCy = jsonObject
                                                .optString("term");

                                        roomEntty.roomYa = jsonObject
                                                .optString("pressure"); // 押金多少月

                                        // The server's id replaces the local one. On the code path
                                        // this turns the initial 0 into the real suite id that
                                        // postBinding sends.
                                        roomEntty.roomId = jsonObject
                                                .optInt("suites_id");

                                        roomEntty.nextPay = jsonObject
                                                .optString("next_month_deposit");

                                        roomEntty.lease_start_time = jsonObject
                                                .optString("lease_start_time");

                                        roomEntty.lease_end_time = jsonObject
                                                .optString("lease_end_time");

                                        // Read by the confirmation dialog in onClick to decide
                                        // whether binding may proceed.
                                        isPerfect = jsonObject
                                                .optString("is_perfect");
                                    } else {
                                        tip = jsonObject.optString("result");
                                        message.what = 201;
                                    }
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
     * 绑定套间
     */
    private void postBinding() {
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
        } else {
            pd.show();
            try {
                JSONObject postjson = new JSONObject();
                // The body carries the stored user id and token plus the loaded suite id and the
                // toggle value. The reply is expected to be AES-encrypted JSON.
                postjson.put("id", SharedPreferencesMgr.getString("id", ""));
                postjson.put("suites_id", roomEntty.roomId);
                postjson.put("remark", frist);// 1首次2续租
                postjson.put("token",
                        SharedPreferencesMgr.getString("token", ""));
                String url = "https://app.rentals.example/index.php/bang/contract";
                HttpUtils.doPostAsyn(url, postjson.toString(), handler,
                        new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(String result) {
                                String content = null;
                                try {
                                    AESCrypt aesCrypt = new AESCrypt();
                                    content = aesCrypt.decrypt(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-101);
                                    return;
                                }
                                System.out.println("绑定套间返回数据--》" + result + "ccccccccccc:"
                                        + content);
                                Message message = new Message();
                                if (!result.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                content);
                                        // On "success" the tip and building id come from the
                                        // nested "result" object. On failure "result" is read as a
                                        // plain string and shown as the error tip (message 101).
                                        if (jsonObject.optString("status")
                                                .equals("success")) {
                                            JSONObject jsonObject2 = jsonObject
                                                    .optJSONObject("result");
                                            message.what = 100;
                                            // Stored before it is read back into tage, since setBuildingTags
                                            // sets JPush tags only when this preference is
                                            // non-empty.
                                            SharedPreferencesMgr.setString(
                                                    "roomBuilding_id",
                                                    jsonObject2
                                                            .optString("building_id"));
                                            // Shown by the handler's case 100 before it leaves for
                                            // BillActivity.
                                            tip = jsonObject2
                                                    .optString("tip");
                                            tage.add(SharedPreferencesMgr
                                                    .getString("roomBuilding_id",
                                                            ""));
                                        } else {
                                            tip = jsonObject
                                                    .optString("result");
                                            message.what = 101;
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
     * Dispatches results from the three requests: 100/101 for bind success or failure, 200/201 for
     * suite loaded or rejected, and 211 for the code answer. -101 comes from HttpUtils.doPostAsyn
     * when a request fails, and from the callbacks when a reply cannot be decrypted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // setBuildingTags runs before finish(). The isRoom flag is still assigned
                // afterwards, because finish() only schedules the activity's end and does not stop
                // this method.
                case 100:
                    pd.dismiss();
                    setBuildingTags();
                    Toast.makeText(getApplicationContext(), tip, 3000).show();
                    startActivity(new Intent(BindingRoomActivity.this,
                            BillActivity.class));
                    finish();
                    HomePageFragment.isRoom = true;
                    break;
                case 101:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), tip, 3000).show();
                    break;
                case 200:
                    pd.dismiss();
                    showUi();
                    break;
                case 201:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), tip, 3000).show();
                    finish();
                    break;
                case -101:
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络",
                            3000).show();
                    break;
                // No pd.dismiss here, since postCode never shows the progress dialog. The activity
                // closes only when tip equals that exact success text; any other reply leaves it
                // open.
                case 211:
                    Toast.makeText(getApplicationContext(), tip, 5000).show();
                    if (tip.equals("申请绑定套间成功,请等待房东审核")) {
                        finish();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Initializes JPush, then replaces the device's tags with tage. The stored building id guard
     * skips the call when no bind has recorded one.
     */
    private void setBuildingTags() {
        JPushInterface.init(getApplicationContext());
        if (!SharedPreferencesMgr.getString("roomBuilding_id", "").equals("")) {
            JPushInterface.setTags(getApplicationContext(), tage,
                    new TagAliasCallback() {

                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                            // Only a zero response code counts as success, and only then is the
                            // reported alias kept in preferences.
                            if (responseCode == 0) {
                                System.out.println("极光推送用户设置别名成功");
                                SharedPreferencesMgr.setString("alias", alias);
                            }
                        }
                    });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause in onPause so JPush can track when this screen is
        // active.
        JPushInterface.onResume(this);// 推送上传活跃度
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Submits the suite code with the tenant id and the current toggle value. The reply's "result"
     * text becomes tip and is delivered as message 211.
     */
    private void postCode() {
        if (!Network.checkNetWork(this)) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
        } else {
            JSONObject postjson = new JSONObject();
            try {
                postjson.put("code", roomCode);
                postjson.put("tenant_user_id",
                        SharedPreferencesMgr.getString("id", ""));
                postjson.put("check", frist);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                String url = "https://app.rentals.example/index.php/bang/contract_code";
                HttpUtils.doPostAsyn(url, postjson.toString(), handler,
                        new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(String result) {
                                String content = null;
                                try {
                                    AESCrypt aesCrypt = new AESCrypt();
                                    content = aesCrypt.decrypt(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-101);
                                    return;
                                }

                                Message message = new Message();
                                if (!result.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                content);
                                        if (jsonObject != null) {
                                            jsonObject.optString("status");
                                            tip = jsonObject.optString("result");
                                            message.what = 211;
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

}

/*
 * Runs the app's four-tab main screen, switching the unlock, activity, house and manager fragments
 * in one container and showing unread badges on two of the tabs. On creation it registers the push
 * alias and starts asynchronous POSTs for the user info, the building list, the update check and
 * the page addresses. Each reply is used as plain JSON or run through AESCrypt first, and the
 * result is either stored through SharedPreferencesMgr or turned into a Handler message. That
 * Handler turns codes such as 300, 900 and 901 into push tag setup and the update dialog. The two
 * broadcast receivers registered in onCreate are unregistered in onDestroy, and onResume fetches a
 * fresh token for later requests to send.
 */
package jin.example.migj.activity.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import jin.example.migj.ExampleUtil;
import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.activity.BindingRoomActivity;
import jin.example.migj.activity.news.fragment.BackHandledFragment;
import jin.example.migj.activity.news.fragment.DynamicFrament;
import jin.example.migj.activity.news.fragment.HousFragment;
import jin.example.migj.activity.news.fragment.ManagerFragment;
import jin.example.migj.activity.news.fragment.UnLockFragment;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.util.NotificationsUtils;
import jin.example.migj.view.PayDialog;
import jin.example.migj.whilte.MyDialog;
import jin.example.migj.whilte.UpDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 * **/

public class MainActivity extends FragmentActivity implements MyDialog.LeaveMyDialogListener, BackHandledInterface,UpDialog.UpDialogListener {
    //未读信息提示标识
    private TextView dynamic_notice_status,house_notice_status;
    // fragment的集合
    private Fragment[] fragments;
    // 四个tab标签
    private Button[] mTabs;
    // fragment索引变量
    private int currentTabIndex;
    /**
     * Tab picked by the latest click in onTabClicked. A view id that matches no case leaves the
     * previous value here, so the selected tab does not change.
     */
    private int index;
    //提示框
    private MyDialog dialog;
    private String tip;
    //处理Backfragment
    private BackHandledFragment mBackHandedFragment;
    //更新提示框
    UpDialog upDialog;
    /**
     * Filled by the check_update reply: update_url is opened by link(), upText becomes the dialog
     * text, and force decides whether the dialog may be closed.
     */
    private String update_url;
    private String upText,force;
    //版本比较
    private String ver_code = "16";
    /**
     * Static, so code outside this activity can read it; it is true from onResume until onPause.
     */
    public static boolean isForeground = false;
    /**
     * Action that MessageReceiver listens for; KEY_MESSAGE and KEY_EXTRAS name the string extras
     * it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Building ids collected by postRoom and sent as push tags by setBuildingTags.
     */
    Set<String> tage = new HashSet<String>();
    public static boolean isOther = true;
    public static boolean isRoom = false;
    /**
     * Binding code passed to BindingRoomActivity as the bindingCode extra when the handler gets
     * code 222.
     */
    private String roomconde;
    private MessageReceiver mMessageReceiver;
    private DynamicBroadcast mDynamicBroadcast;
    /**Fragment*/
    private HousFragment mHousFragment;
    private UnLockFragment mUnLockFragment;
    private ManagerFragment mManagerFragment;
    private DynamicFrament mDynamicFrament;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * its cases may touch views and dialogs. Only codes 300, 211, 222, 900 and 901 have cases. Any
     * other code falls through the switch with no effect, including 301, 101, 1000 and 1001, which
     * the request callbacks post.
     */
    private  Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300://处理推送
                    setBuildingTags();
                    break;
                case 211:
                    Toast.makeText(MainActivity.this,tip,3000).show();
                    break;
                case 222:
                    // The prompt dialog is closed before the binding screen opens.
                    dialog.dismiss();
                    startActivity(new Intent(MainActivity.this,BindingRoomActivity.class).putExtra("bindingCode",roomconde));
                    break;
                 case 900:
                    // Optional update: nothing shows if the dialog is not built yet or the
                    // activity is finishing. The text is set through UpDialog's static text member
                    // after show().
                    if (upDialog != null && !isFinishing()){//可以取消
                        upDialog.show();
                        UpDialog.text.setText(upText);
                    }
                    break;
                case 901:
                    // Forced update: an outside touch and the back key cannot close the dialog,
                    // and its back control is hidden. That leaves only the confirm button, and
                    // DialogonClick keeps the dialog open when force is yes.
                    if (upDialog != null){//强制更新
                        upDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
                        upDialog.setCancelable(false);
                        upDialog.show();
                        upDialog.back.setVisibility(View.GONE);
                        UpDialog.text.setText(upText);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains);
        // Turns off the analytics library's automatic duration tracking for activities; the
        // MobclickAgent calls in onResume and onPause report this screen instead.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The preference store must be set up before init(), initView() and the requests below
        // read the stored id and token.
        SharedPreferencesMgr.init(this,"preference");
        GjApplication.getInstance().addActivity(this);
        init();//极光初始化
        initView();
        // postUser and postRoom send whatever token is stored at this point; getToken runs only
        // from onResume, after both requests have been started.
        postUser();
        postRoom();
        registerMessageReceiver();  // used for receive msg
        //注册广播
        mDynamicBroadcast = new DynamicBroadcast();
        registerBoradcastReceiver();
        isOpenPower();
        getUrl();
    }

    /**
     * 判断是否开启权限
     * */
    public void isOpenPower(){
        // isOpen defaults to true, and only the "不再提示" button sets it to false, so the prompt
        // appears on every creation until the user picks that button.
        if (SharedPreferencesMgr.getBoolean("isOpen",true)) {
            // NotificationsUtils is only asked on API 19 and above, so older devices never see the
            // prompt.
            if (Build.VERSION.SDK_INT >= 19) {//Android4.4以上
                if (!NotificationsUtils.isNotificationEnabled(this)) {
                    PayDialog.Builder builder = new PayDialog.Builder(this);
                    builder.setMessage("在通知中心手动开启允许悦寓通知才能接收到新活动、新账单、烟感报警等推送消息，是否前往开启？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the general settings screen, not a notification page for this
                            // app.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesMgr.setBoolean("isOpen",false);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }


    public void initView() {
        // Index order must match across mTabs, the fragments array and the cases in onTabClicked:
        // 0 unlock, 1 activity, 2 house, 3 manager.
        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.main_unlock_btn);//开门
        mTabs[1] = (Button) findViewById(R.id.main_dynamic_btn);//活动
        mTabs[2] = (Button) findViewById(R.id.main_home_page_btn);
        mTabs[3] = (Button) findViewById(R.id.main_manager_btn);
        //未读消息提示标识
        dynamic_notice_status = (TextView) findViewById(R.id.dynamic_notice_status);
        house_notice_status = (TextView) findViewById(R.id.house_notice_status);
        //初始化Fragment
        mHousFragment = new HousFragment();
        mUnLockFragment = new UnLockFragment();
        mManagerFragment = new ManagerFragment();
        mDynamicFrament = new DynamicFrament();
        fragments = new Fragment[] { mUnLockFragment, mDynamicFrament,mHousFragment,
                mManagerFragment};
        // 添加显示第一个fragment
        mTabs[0].setSelected(true);
        // Only the unlock fragment is added now. The others are added the first time their tab is
        // chosen and are hidden and shown after that, so each keeps its views.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mUnLockFragment)
                .show(mUnLockFragment).commit();
        currentTabIndex = 0;
        // The version check starts before upDialog is built on the next line; the null checks in
        // the handler's 900 and 901 cases cover a reply handled before then.
        check_update();
        upDialog = new UpDialog(this,R.style.Dialog,this);
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        MobclickAgent.onResume(this);
        // Badges are restored from the stored flags each time the screen resumes; onTabClicked
        // clears both the badge and its flag.
        if(SharedPreferencesMgr.getBoolean("isActivityShow",false)){
            dynamic_notice_status.setVisibility(View.VISIBLE);
        }
        if(SharedPreferencesMgr.getBoolean("isHouseShow",false)){
            house_notice_status.setVisibility(View.VISIBLE);
        }
        // Fetches the token again on every resume, so later requests send the newest stored value.
        getToken();
    }
    /**
     * button点击事件
     */
    public void onTabClicked(View view) {
        // Example: with tab 0 showing, tapping the house button sets index 2 and clears the house
        // badge and its flag. It then hides fragments[0], adds fragments[2] if it is not added
        // yet, shows it and moves the selection from mTabs[0] to mTabs[2].
        switch (view.getId()) {
            case R.id.main_home_page_btn:
                index = 2;
                house_notice_status.setVisibility(View.GONE);
                SharedPreferencesMgr.setBoolean("isHouseShow",false);
                break;
            case R.id.main_unlock_btn:
                index = 0;
                break;
            case R.id.main_dynamic_btn:
                index = 1;
                dynamic_notice_status.setVisibility(View.GONE);
                SharedPreferencesMgr.setBoolean("isActivityShow",false);
                break;
            case R.id.main_manager_btn:
                index = 3;
                break;
        }
        // Tapping the tab that is already current builds no transaction; the selection flags below
        // are still written again, with no visible change.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only orders this receiver among others for ordered broadcasts of the
        // action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered once in onCreate and unregistered first in onDestroy.
        registerReceiver(mMessageReceiver, filter);
    }

    private void setBuildingTags(){
        // JPush is initialised again here before tags are set, even though init() already
        // initialises it.
        JPushInterface.init(getApplicationContext());
        // An empty set sends nothing. This is the case when the building list came back as an
        // empty array.
        if(tage.size()>0){
            JPushInterface.setTags(getApplicationContext(), tage, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {

                    if(responseCode==0){
                        System.out.println("极光推送用户设置标签成功");
                        // Stores the set's toString form. For example, ids 7 and 12 are saved as
                        // "[7, 12]" or "[12, 7]", because a HashSet has no fixed order.
                        SharedPreferencesMgr.setString("tage",tage.toString());
                    }
                }
            });

        }
    }
    private void init() {
        // The alias is the stored user id, and no alias is set when no id is stored. On response
        // code 0 the alias passed back to the callback is saved under "alias".
        JPushInterface.init(getApplicationContext());
        if(!SharedPreferencesMgr.getString("id","").equals("")){
            System.out.println("用户id不为空");
            JPushInterface.setAlias(getApplicationContext(), SharedPreferencesMgr.getString("id",""), new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    if(responseCode==0){
                        System.out.println("极光推送用户设置别名成功");
                        SharedPreferencesMgr.setString("alias",alias);
                    }

                }
            });
        }
    }


    @Override
    public void DialogonClick(View v) {
        // Handles the two buttons of UpDialog, which gets this activity as its listener when it is
        // built in initView.
        switch (v.getId()) {
            case R.id.up_dialog_close:
                upDialog.dismiss();
                break;
            case R.id.up_dialog_sure:
                link();
                // When force is yes, the dialog stays open after the link opens, so a forced
                // update cannot be dismissed; force comes from the check_update reply.
                if (!force.equals("yes")){
                    upDialog.dismiss();
                }
                break;
        }
    }

    private void link(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the update address with ACTION_VIEW, so whichever app handles that URI takes over.
        intent.setData(Uri.parse(update_url));
        startActivity(intent);
    }
    /**
     * 查看楼盘列表
     **/
    private void postRoom() {
        // With no network, only a toast shows and no request is made, so no push tags are set on
        // this start.
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
        } else {
            // The form body carries the stored user id and token, as empty strings when none are
            // stored.
            String pers = "user_id="+SharedPreferencesMgr.getString("id", "")
                    +"&token="+SharedPreferencesMgr.getString("token","");
            try {
                //获取楼盘列表
                String url = "https://app.tenant-home.example/tenant.php/home/Tenant/suite_list";
                HttpUtils.doPostAsyn(url,pers,handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        //更新UI
                        String content = null;
                        // A body that isJSONValid3 accepts is used as is; anything else goes
                        // through AESCrypt.decrypt. A reply that can't be decrypted is dropped,
                        // like a failed request.
                        if (Constants.isJSONValid3(result)) {//未加密
                            content = result;
                        } else {//加密
                            try {
                                AESCrypt aesCrypt = new AESCrypt();
                                content = aesCrypt.decrypt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        Message message = new Message();
                        if (!result.equals("")) {
                            try {
                                JSONObject jsonObje = new JSONObject(content);
                                String status = jsonObje.optString("status");
                                // Outcome codes: 300 when status is success and resulf is an
                                // array, 301 when status is success without that array, and 101
                                // otherwise. Example: resulf with one element whose build has
                                // building_id 5, plus one element with no build, adds the tag "5"
                                // and posts 300.
                                if(status.equals("success")){
                                    JSONArray jsonArray = jsonObje.optJSONArray("resulf");
                                    if(jsonArray!=null){
                                        message.what=300;
                                        for(int i=0;i<jsonArray.length();i++){
                                            // Each element's "build" object gives one building_id;
                                            // an element without one gives no tag. tage is a set,
                                            // so a repeated id becomes one tag.
                                            JSONObject build = jsonArray.optJSONObject(i).optJSONObject("build");
                                            if(build!=null){
                                                tage.add(build.optString("building_id"));
                                            }
                                        }
                                    }else{
                                        message.what=301;
                                    }
                                }else{
                                    message.what=101;
                                }
                                // The set is filled before the message is posted, so
                                // setBuildingTags, run by the handler, sees every id from this
                                // reply.
                                handler.sendMessage(message);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (RuntimeException e) {
                // An exception thrown while starting the request is only printed.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Fragments register themselves here, and onBackPressed asks this one first.
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A registered fragment that returns true from its own onBackPressed consumes the key.
        // Otherwise one back-stack entry is popped, and only when the stack is empty does the
        // activity take the default back action.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void check_update() {
        if (!Network.checkNetWork(this)) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
        } else {
            // firmware=4 is the only parameter of the version request.
            String pers = "firmware=4";
            try {
                //判断版本是不是最新
                String url = "https://admin.tenant-home.example/api/AppEncryption/version_control";
                HttpUtils.doPostAsyn(url,pers, handler,new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        //更新UI
                        String content = null;
                        if (Constants.isJSONValid3(result)) {//未加密
                            content = result;
                        } else {//加密
                            try {
                                AESCrypt aesCrypt = new AESCrypt();
                                content = aesCrypt.decrypt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        System.out.println("版本更新返回收据-->" + content);
                        if (!result.equals("")) {
                            try {
                                JSONObject json = new JSONObject(content);
                                // A reply without content (an error status) throws into the
                                // catch, and no dialog shows.
                                JSONObject res = json.getJSONObject("content");
                                String ser_ver = res.optString("version");
                                // Kept in fields so the handler and DialogonClick can use them
                                // after this callback returns.
                                update_url = res.optString("url");
                                upText = res.optString("update_main");
                                force = res.optString("force");
                                System.out.println("ser_ver:"+ser_ver+"       ver_code:"+ver_code);
                                // Nothing happens when version equals ver_code. Otherwise force
                                // yes posts 901 and force no posts 900, and any other force value
                                // shows nothing. Example: version "17" with force "no" gives the
                                // cancelable dialog, with update_main as its text.
                                if(!ver_code.equals(ser_ver)){//不是最新版本
                                    if (force.equals("yes")){//强制更新
                                        handler.sendEmptyMessage(901);
                                    }
                                    if (force.equals("no")){//非强制更新
                                        handler.sendEmptyMessage(900);
                                    }
                                }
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
     *查看个人信息
     */
    private void postUser() {
        // Same request and decoding pattern as postRoom, sent to the user info endpoint.
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
        } else {
            String pers = "user_id="+SharedPreferencesMgr.getString("id", "")
                    +"&token="+SharedPreferencesMgr.getString("token","");
            try {
                //查看个人信息
                String url = "https://app.tenant-home.example/tenant.php/home/Tenant/info";
                HttpUtils.doPostAsyn(url,pers,handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        //更新UI
                        String content = null;
                        if (Constants.isJSONValid3(result)) {//未加密
                            content = result;
                        } else {//加密
                            try {
                                AESCrypt aesCrypt = new AESCrypt();
                                content = aesCrypt.decrypt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        Message message = new Message();
                        if (!result.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String status = jsonObject.optString("status");
                                // resulf is read as text and parsed again as an object. A missing
                                // or non-object value therefore throws into the catch after status
                                // has matched, and no message is sent.
                                String resulf = jsonObject.optString("resulf");
                                if(status.equals("success")){
                                    message.what=1000;
                                    JSONObject jsonObj= new JSONObject(resulf);
                                    // Each field is copied with optString, so a field missing from
                                    // the reply overwrites the stored value with an empty string.
                                    SharedPreferencesMgr.setString("sex", jsonObj.optString("sex"));
                                    SharedPreferencesMgr.setString("username", jsonObj.optString("username"));
                                    SharedPreferencesMgr.setString("createtime", jsonObj.optString("createtime"));
                                    SharedPreferencesMgr.setString("lasttime", jsonObj.optString("lasttime"));
                                    SharedPreferencesMgr.setString("wechat_openid", jsonObj.optString("wechat_openid"));
                                    SharedPreferencesMgr.setString("wechat_nickname", jsonObj.optString("wechat_nickname"));
                                    SharedPreferencesMgr.setString("wechat_sex", jsonObj.optString("wechat_sex"));
                                    SharedPreferencesMgr.setString("wechat_city", jsonObj.optString("wechat_city"));
                                    SharedPreferencesMgr.setString("wechat_cn", jsonObj.optString("wechat_cn"));
                                    SharedPreferencesMgr.setString("wechat_province", jsonObj.optString("wechat_province"));
                                    SharedPreferencesMgr.setString("wechat_head_url", jsonObj.optString("wechat_head_url"));
                                    SharedPreferencesMgr.setString("wechat_unionid", jsonObj.optString("wechat_unionid"));
                                    SharedPreferencesMgr.setString("QQ_openid", jsonObj.optString("QQ_openid"));
                                    SharedPreferencesMgr.setString("QQ_nickname", jsonObj.optString("QQ_nickname"));
                                    SharedPreferencesMgr.setString("QQ_sex", jsonObj.optString("QQ_sex"));
                                    SharedPreferencesMgr.setString("QQ_head_url", jsonObj.optString("QQ_head_url"));
                                    SharedPreferencesMgr.setString("name", jsonObj.optString("name"));
                                    SharedPreferencesMgr.setString("E-mail", jsonObj.optString("E-mail"));
                                    SharedPreferencesMgr.setString("paperwork", jsonObj.optString("paperwork"));
                                    SharedPreferencesMgr.setString("paperwork_page_1", jsonObj.optString("paperwork_page_1"));
                                    SharedPreferencesMgr.setString("paperwork_page_2", jsonObj.optString("paperwork_page_2"));
                                    SharedPreferencesMgr.setString("address", jsonObj.optString("address"));
                                    SharedPreferencesMgr.setString("remark", jsonObj.optString("remark"));
                                    SharedPreferencesMgr.setString("info_head_url", jsonObj.optString("info_head_url"));
                                    SharedPreferencesMgr.setString("info_thumb_url", jsonObj.optString("info_thumb_url"));
                                    SharedPreferencesMgr.setString("weixin_building", jsonObj.optString("weixin_building"));
                                    SharedPreferencesMgr.setString("qq_building", jsonObj.optString("qq_building"));
                                    SharedPreferencesMgr.setString("username_building", jsonObj.optString("username_building"));
                                    SharedPreferencesMgr.setString("complete", jsonObj.optString("complete"));
                                    // complete sets two flags: "0" gives usernameChange 0 and
                                    // idenChange 0, "1" gives 1 and 0, "2" gives 0 and 1, and any
                                    // other value, including a missing one, gives 1 and 1.
                                    if(jsonObj.optString("complete").equals("0")){
                                        SharedPreferencesMgr.setString("usernameChange","0");
                                        SharedPreferencesMgr.setString("idenChange","0");
                                    }else if(jsonObj.optString("complete").equals("1")){
                                        SharedPreferencesMgr.setString("usernameChange","1");
                                        SharedPreferencesMgr.setString("idenChange","0");
                                    }else if(jsonObj.optString("complete").equals("2")){
                                        SharedPreferencesMgr.setString("usernameChange","0");
                                        SharedPreferencesMgr.setString("idenChange","1");
                                    }
                                    else{
                                        SharedPreferencesMgr.setString("usernameChange","1");
                                        SharedPreferencesMgr.setString("idenChange","1");
                                    }
                                }else{
                                    message.what=1001;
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

    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These two actions match the ones DynamicBroadcast checks; onDestroy unregisters the
        // receiver.
        intentFilter.addAction("send.house.message");
        intentFilter.addAction("send.activity.message");
        registerReceiver(mDynamicBroadcast, intentFilter);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, the reverse of the order in onResume.
        isForeground = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 动态广播
     **/
    class DynamicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only makes a badge visible and writes no preference, so after the activity is
            // recreated the badge depends on the stored flags read in onResume. Tapping the tab
            // hides it again.
            if (intent.getAction().equals("send.house.message") )  {
               house_notice_status.setVisibility(View.VISIBLE);
            }
            if (intent.getAction().equals("send.activity.message") )  {
                dynamic_notice_status.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * 获取密钥
     * */
    private void getToken() {
        // Only the user id is sent with this request.
        String pers = "user_id="+SharedPreferencesMgr.getString("id","");
        try {
            String url = "https://admin.tenant-home.example/api/user/getToken";
            HttpUtils.doPostAsyn(url,pers,handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    try {
                        // Unlike the other replies, this one is always decrypted, with no plain
                        // JSON branch. Any failure leaves the stored token as it was, while a
                        // reply without a token field stores an empty string.
                        AESCrypt aesCrypt = new AESCrypt();
                        String content = aesCrypt.decrypt(result);
                        JSONObject jsonObject = new JSONObject(content);
                        SharedPreferencesMgr.setString("token",jsonObject.optString("token"));
                    } catch (Exception e) {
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
    //获取url
    private void getUrl(){
        try {
            String url = "https://admin.tenant-home.example/api/AppEncryption/page_url";
            // Sent with no parameters.
            HttpUtils.doPostAsyn(url, null, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    //更新UI
                    String content = null;
                    if (Constants.isJSONValid3(result)) {//未加密
                        content = result;
                    } else {//加密
                        try {
                            AESCrypt aesCrypt = new AESCrypt();
                            content = aesCrypt.decrypt(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // A reply without the content array throws into the catch and
                        // saves nothing.
                        JSONArray array = jsonObject.getJSONArray("content");
                        // Each element needs both url and type. getString throws if either is
                        // missing, which ends the loop with the earlier elements already saved.
                        // Types other than activity, house and novice are skipped, and for a
                        // repeated type the last entry wins.
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            String url = object.getString("url");
                            String type = object.getString("type");
                            if(type.equals("activity")){
                                SharedPreferencesMgr.setString("activity",url);
                            }
                            if(type.equals("house")){
                                SharedPreferencesMgr.setString("house",url);
                            }
                            if(type.equals("novice")){
                                SharedPreferencesMgr.setString("novice",url);
                            }
                        }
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

    @Override
    protected void onDestroy() {
        // The push receiver is unregistered before super.onDestroy and the badge receiver after
        // it; onCreate registered both.
        unregisterReceiver(mMessageReceiver);//注销极光
        // A dialog still showing when its activity is destroyed is reported as a leaked window, so
        // it is closed first.
        if (upDialog.isShowing()){
            upDialog.dismiss();
        }
        super.onDestroy();
        if (mDynamicBroadcast!=null){
            //解除广播接收器
            unregisterReceiver(mDynamicBroadcast);
        }
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to MESSAGE_RECEIVED_ACTION. It builds a text from the message and adds
            // the extras only when ExampleUtil.isEmpty reports them as not empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            String messge = intent.getStringExtra(KEY_MESSAGE);
            String extras = intent.getStringExtra(KEY_EXTRAS);
            StringBuilder showMsg = new StringBuilder();
            showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
            if (!ExampleUtil.isEmpty(extras)) {
                showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
            }
        }
        }
    }
}

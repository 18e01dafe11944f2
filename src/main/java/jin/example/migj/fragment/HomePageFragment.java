/*
 * Home tab of the tenant app. On creation it inflates the layout, wires seven click targets and a
 * vertical list of recommended products, then requests the suite list (only while the shared
 * isRoom flag is false) and the recommendations; each resume refreshes the notice badge and
 * requests notice counts. Every request callback only parses JSON, updates fields or preferences
 * and posts a Message; the Handler then updates views or flags on its own thread. Binding by suite
 * code runs popup, then MyDialog, then DialogonClick, then postRoome, then a Handler message, so
 * the popup must have created the dialog before its buttons report back.
 */
package jin.example.migj.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.AddWateleActivity;
import jin.example.migj.activity.BindingRoomActivity;
import jin.example.migj.activity.CaptureActivity;
import jin.example.migj.activity.MainActivity;
import jin.example.migj.activity.PersonMageActivity;
import jin.example.migj.activity.PhoneBindingActivity;
import jin.example.migj.activity.PropertyActivity;
import jin.example.migj.activity.RepairActivity;
import jin.example.migj.activity.UnLockActivity;
import jin.example.migj.activity.WiFiPwdActivity;
import jin.example.migj.adapter.HomePageAdapter;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.whilte.FullyGridLayoutManager;
import jin.example.migj.whilte.MyDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener and as the MyDialog listener; the popup passes this fragment to
 * MyDialog so that dialog's button clicks come back to DialogonClick.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, MyDialog.LeaveMyDialogListener {
    InputMethodManager imm;
    Bitmap bitmap;
    private RecyclerView homepageRecyclerView;
    /**
     * The same list instance is handed to HomePageAdapter, so postLike appends to it and case 100
     * only needs notifyDataSetChanged; replacing the list object would detach it from the adapter.
     */
    private List<RandEntty> randEntties = new ArrayList<>();

    private FullyGridLayoutManager layoutManager;
    private HomePageAdapter mHomePageAdapter;
    private TextView main_home_scanning;
    private LinearLayout homepage_repair, homepage_watele, homepage_notice, homepage_lock, homepage_wifi;
    private TextView homepage_notice_num;

    /**
     * Static, so the value is kept across fragment instances for the life of the process; once
     * true, later creations skip the suite-list request.
     */
    public static boolean isRoom = false;
    private GifImageView change_like;
    public static boolean iswater = false;

    /**
     * Set by the postRoome callback just before message 211, which shows it as a toast.
     */
    private String tip;
    /**
     * Created only by the popup's code-entry option; DialogonClick and message 222 dismiss it, so
     * they rely on that option having run first.
     */
    private MyDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homepage, container, false);
    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before either request is sent, because the Handler cases write
        // to change_like, the adapter and the badge.
        initView();
        // While a bound suite is already recorded (isRoom true), the suite list is not fetched
        // again; recommendations load on every creation.
        if (!isRoom) {
            postRoom();
        }
        postLike();
    }

    private void initView() {
        homepageRecyclerView = (RecyclerView) getView().findViewById(R.id.home_page_recyclerview);
        // A grid manager with one span, set vertical, so the recommendations render as a single
        // column.
        layoutManager = new FullyGridLayoutManager(getActivity(), 1);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        homepageRecyclerView.setLayoutManager(layoutManager);
        main_home_scanning = (TextView) getView().findViewById(R.id.main_home_scanning);
        homepage_repair = (LinearLayout) getView().findViewById(R.id.homepage_repair);
        homepage_watele = (LinearLayout) getView().findViewById(R.id.homepage_watele);
        change_like = (GifImageView) getView().findViewById(R.id.change_like);

        homepage_notice = (LinearLayout) getView().findViewById(R.id.homepage_notice);
        homepage_notice_num = (TextView) getView().findViewById(R.id.homepage_notice_num);

        homepage_lock = (LinearLayout) getView().findViewById(R.id.homepage_lock);
        homepage_wifi = (LinearLayout) getView().findViewById(R.id.homepage_wifi);
        main_home_scanning.setOnClickListener(this);
        homepage_repair.setOnClickListener(this);
        homepage_watele.setOnClickListener(this);
        homepage_notice.setOnClickListener(this);
        change_like.setOnClickListener(this);
        homepage_lock.setOnClickListener(this);
        homepage_wifi.setOnClickListener(this);

        // Built on the empty shared list; rows appear once postLike fills it and message 100
        // arrives.
        mHomePageAdapter = new HomePageAdapter(getActivity(), randEntties);
        homepageRecyclerView.setAdapter(mHomePageAdapter);
    }

    /**
     * Created with the fragment, so it posts to the looper of the creating thread; request
     * callbacks send their results here instead of touching views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;// 页面已离开时丢弃回复
            switch (msg.what) {
                // Reads the count back from preferences, where postNotice stored it. Any value
                // other than "0" shows the badge, including an empty stored value, which shows an
                // empty badge.
                case 200:
                    if (!SharedPreferencesMgr.getString("notice_counts", "").equals("0")) {
                        homepage_notice_num.setVisibility(View.VISIBLE);
                        homepage_notice_num.setText(SharedPreferencesMgr.getString("notice_counts", ""));
                    } else {
                        homepage_notice_num.setVisibility(View.GONE);
                    }
                    break;
                // Rows were already appended by postLike; this refreshes the list and swaps the
                // refresh icon from the loading image (loding_d) back to the idle one.
                case 100:
                    mHomePageAdapter.notifyDataSetChanged();
                    change_like.setImageResource(R.drawable.loding);
                    break;
                // Success without a "resulf" array: the icon is reset but the list, cleared on a
                // refresh click, stays empty.
                case 101:
                    change_like.setImageResource(R.drawable.loding);
                    break;
                case 211:
                    Toast.makeText(getActivity(), tip, 3000).show();
                    break;
                // Server accepted the code: closes the entry dialog and opens the binding screen
                // with the code the user typed, kept in roomconde.
                case 222:
                    dialog.dismiss();
                    startActivity(new Intent(getActivity(), BindingRoomActivity.class).putExtra("bindingCode", roomconde));

                    break;
                // Suite list returned an array, so repair and utility entry are unlocked for this
                // and later instances.
                case 3000:
                    isRoom = true;
                    break;
                case 3001:
                    isRoom = false;
                    break;
                // A non-success reply from the suite list resets the room state. It is not asked
                // again until the tab is created anew.
                case 1001:
                    isRoom = false;
                    break;
            }
        }
    };

    /**
     * Runs after onActivityCreated, so homepage_notice_num is already bound. The badge is first
     * drawn from the cached count, then postNotice fetches a fresh one that arrives as message
     * 200.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("可见刷新执行");
        if (!SharedPreferencesMgr.getString("notice_counts", "").equals("0")) {
            homepage_notice_num.setVisibility(View.VISIBLE);
            homepage_notice_num.setText(SharedPreferencesMgr.getString("notice_counts", ""));
        } else {
            homepage_notice_num.setVisibility(View.GONE);
        }
        postNotice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_like:
                // Clears the shared list before the new request; since the adapter is not notified
                // here, old rows stay on screen until message 100 redraws it. If the request
                // fails, the reply is empty or its status is not success, neither 100 nor 101
                // arrives and the loading icon stays.
                randEntties.clear();
                change_like.setImageResource(R.drawable.loding_d);
                postLike();

                break;
            case R.id.main_home_scanning:
                // Only the stored value "3" counts as complete; any other value, including none
                // stored, shows the completion prompt instead.
                if (!SharedPreferencesMgr.getString("complete", "").equals("3")) {//个人信息完成度
                    dialog();
                } else {

                    // Only the value "1" opens the binding popup; otherwise the user goes to the
                    // phone binding screen.
                    if (SharedPreferencesMgr.getString("username_building", "").equals("1")) {
                        new PopupWindows(getActivity(), main_home_scanning, this);

                    } else {
                        startActivity(new Intent(getActivity(), PhoneBindingActivity.class));
                        MainActivity.isOther = false;

                    }
                }

                break;
            case R.id.homepage_repair://报修故障
                // Gated on the static isRoom flag set by suite-list replies (3000 sets it, 3001
                // and 1001 clear it), not on a fresh request.
                if (isRoom) {
                    startActivity(new Intent(getActivity(), RepairActivity.class));
                    MainActivity.isOther = false;

                } else {
                    Toast.makeText(getActivity(), "您还未绑定套间，不能报修故障", 5000).show();


                }


                break;

            case R.id.homepage_watele://录入水电
                if (isRoom) {
                    startActivity(new Intent(getActivity(), AddWateleActivity.class));
                    MainActivity.isOther = false;

                } else {
                    Toast.makeText(getActivity(), "您还未绑定套间，不能录入水电", 5000).show();


                }


                break;
            case R.id.homepage_notice:
                // Unlike repair and utility entry, notices, the lock and Wi-Fi are opened without
                // checking isRoom; the lock and Wi-Fi paths also leave MainActivity.isOther
                // unchanged.
                startActivity(new Intent(getActivity(), PropertyActivity.class));
                MainActivity.isOther = false;
                break;
            case R.id.homepage_lock://智能锁
                startActivity(new Intent(getActivity(), UnLockActivity.class));
                break;
            case R.id.homepage_wifi://wifi帐号
                startActivity(new Intent(getActivity(), WiFiPwdActivity.class));
                break;
        }
    }

    /**
     * Builds, shows and wires itself entirely in the constructor, so callers only use new; it is
     * shown at the bottom of the window and dims the activity until dismissed.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent, MyDialog.LeaveMyDialogListener dialogListener) {

            View view = View
                    .inflate(mContext, R.layout.item_homepage_popuwindows, null);


            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background is set before showing so that the focusable, outside-touchable
            // popup can be dismissed by an outside tap or the back key.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            setAnimationStyle(R.style.AnimBottom);//设置窗体弹出的动画
            // The x and y offsets of 0 with Gravity.BOTTOM place it flush with the bottom of the
            // window containing parent.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            // After showing, the background is swapped for a transparent one so only the layout's
            // own drawing is visible.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            backgroundAlpha(getActivity(), 0.5f);//0.0-1.0
            // Restores full opacity on every dismissal path: an outside tap, back, or any of the
            // three options, which each call dismiss().
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(getActivity(), 1f);
                }
            });


            TextView scanText = (TextView) view
                    .findViewById(R.id.item_popupwindows_sao);

            TextView codeText = (TextView) view
                    .findViewById(R.id.item_popupwindows_input);

            TextView cancelText = (TextView) view
                    .findViewById(R.id.item_popupwindows_cancelhome);


            scanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //扫一扫绑定
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                    MainActivity.isOther = false;
                    dismiss();
                }
            });

            codeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //输入套间码绑定
                    dialog = new MyDialog(getActivity(), R.style.Dialog, dialogListener);
                    dialog.show();

                    dismiss();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消

                    dismiss();
                }
            });
        }

    }

    /**
     * Changes the alpha of the whole activity window (0.5 half transparent, 1 opaque), so callers
     * must restore 1 when the overlay closes.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // The dim flag is added on every call and never cleared here; only the alpha value changes
        // between calls.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Non-cancelable, so the user must pick one of the two buttons; the positive one opens the
     * personal-info screen.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("请先完善个人信息");
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去完善", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), PersonMageActivity.class));
                MainActivity.isOther = false;

                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Asks for the user's suites and turns the reply into a room-state message: 3000 when "resulf"
     * is an array, 3001 when it is missing, 1001 when status is not success. An empty reply or bad
     * JSON posts nothing, so isRoom keeps its value.
     */
    private void postRoom() {
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
        } else {

            // The user id comes from preferences; with none stored, the parameter is sent with an
            // empty value.
            String pers = "user_id=" + SharedPreferencesMgr.getString("id", "");

            try {
                System.out.println("获取套间列表提交数据--》" + pers);
                String url = "https://app.tenant-portal.example/tenant.php/home/Tenant/suite_list";
                System.out.println("接口--》" + url);
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        System.out.println("套间列表返回数据--》" + result);


                        Message message = new Message();
                        try {
                            if (!result.equals("")) {
                                JSONObject jsonObje = new JSONObject(result);
                                String statuss = jsonObje.optString("status");

                                if (statuss.equals("success")) {
                                    JSONArray jsonArray = jsonObje.optJSONArray("resulf");
                                    if (jsonArray != null) {

                                        // Only the presence of the array decides the state; an
                                        // empty array still yields 3000, and its entries are read
                                        // without being stored.
                                        message.what = 3000;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                                            JSONObject jsonimg = jsonObject.optJSONObject("build");
                                        }

                                    } else {
                                        message.what = 3001;
                                    }

                                } else {
                                    message.what = 1001;
                                }
                                handler.sendMessage(message);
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

    }

    /**
     * Fetches unread counts and caches them in preferences before posting 200, so the Handler and
     * onResume both read the badge from preferences rather than from the message.
     */
    private void postNotice() {
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
        } else {

            String pers = "user_id=" + SharedPreferencesMgr.getString("id", "");

            try {
                System.out.println("获取通知提交数据--》" + pers);
                String url = "https://app.tenant-portal.example/tenant.php/home/index/notice_user";
                System.out.println("接口--》" + url);
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        System.out.println("获取通知返回数据--》" + result);


                        Message message = new Message();
                        try {
                            if (!result.equals("")) {
                                JSONObject jsonObject = new JSONObject(result);
                                String statuss = jsonObject.optString("status");
                                String resulf = jsonObject.optString("resulf");
                                // The "resulf" text is parsed again as an object; if it is not
                                // valid JSON the exception skips sendMessage and the badge keeps
                                // its old value.
                                if (statuss.equals("success")) {
                                    message.what = 200;
                                    JSONObject jsonObj = new JSONObject(resulf);
                                    SharedPreferencesMgr.setString("order_counts", jsonObj.optString("order_counts"));
                                    // The key later checked against "0" by the badge logic;
                                    // optString gives an empty string when the field is missing.
                                    SharedPreferencesMgr.setString("notice_counts", jsonObj.optString("notice_counts"));
                                    SharedPreferencesMgr.setString("water_order", jsonObj.optString("notice_counts"));


                                } else {
                                    // No Handler case matches 201, so a failed status leaves the
                                    // badge unchanged.
                                    message.what = 201;
                                }
                                handler.sendMessage(message);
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

    }


    /**
     * Loads product recommendations into the shared list; the request itself does not depend on
     * the user id.
     */
    private void postLike() {
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
        } else {

            // Asks the server for at most five items per request.
            String pers = "limit=5";
            try {
                System.out.println("获取猜你喜欢提交数据--》" + pers);
                String url = "https://app.tenant-portal.example/tenant.php/home/products/like_rand";
                System.out.println("接口--》" + url);
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {

                        System.out.println("猜你喜欢返回数据--》" + result);
                        Message message = new Message();
                        try {
                            if (!result.equals("")) {
                                JSONObject jsonObject = new JSONObject(result);
                                // Unlike the other requests, getString is used, so a reply without
                                // "status" throws and is caught, and no message is sent.
                                String status = jsonObject.getString("status");
                                if (status.equals("success")) {
                                    message.what = 100;
                                    // what is set to 100 first and replaced by 101 only when
                                    // "resulf" is not an array.
                                    JSONArray jsonArray = jsonObject.optJSONArray("resulf");

                                    if (jsonArray != null) {

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObje = jsonArray.optJSONObject(i);
                                            RandEntty randEntty = new RandEntty();
                                            randEntty.addtime = jsonObje.optString("addtime");
                                            randEntty.classification = jsonObje.optString("classification");
                                            randEntty.descs = jsonObje.optString("descs");
                                            randEntty.username = jsonObje.optString("username");
                                            // Image URLs are filled only when "images_list" is an
                                            // object; otherwise thumb_url and url keep the
                                            // defaults set by RandEntty.
                                            JSONObject jsonimg = jsonObje.optJSONObject("images_list");
                                            if (jsonimg != null) {
                                                randEntty.thumb_url = jsonimg.optString("thumb_url");
                                                randEntty.url = jsonimg.optString("url");
                                            }

                                            randEntty.name = jsonObje.optString("name");
                                            randEntty.price = jsonObje.optString("price");
                                            randEntty.randId = jsonObje.optString("id");
                                            randEntty.user_id = jsonObje.optString("user_id");
                                            randEntties.add(randEntty);

                                        }

                                    } else {
                                        message.what = 101;
                                    }
                                }
                                // Also sent when status is not success, with what left at 0, which
                                // no Handler case handles.
                                handler.sendMessage(message);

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

    }

    /**
     * Holds the last code that passed validation in DialogonClick; message 222 reads it to fill
     * the binding screen's extra.
     */
    String roomconde;

    /**
     * Receives clicks from MyDialog's buttons; back closes the dialog, while re_next validates the
     * code and sends it to the server.
     */
    @Override
    public void DialogonClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                dialog.dismiss();
                break;
            case R.id.re_next:
                // Read from MyDialog's static roomcode view and trimmed, so surrounding spaces
                // neither count toward the length nor reach the server.
                roomconde = MyDialog.roomcode.getText().toString().trim();
                if (roomconde.equals("")) {
                    Toast.makeText(getActivity(), "套间码不能为空", 3000).show();
                } else if (roomconde.length() < 6) {
                    Toast.makeText(getActivity(), "套间码不合法", 3000).show();
                } else {
                    postRoome(roomconde);
                }
                break;
        }

    }


    /**
     * Submits the user id and the typed code; the only check on the reply text is whether it
     * equals the literal "null".
     */
    private void postRoome(String code) {
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
        } else {

            // Neither value is URL-encoded, so the code is sent exactly as typed after trimming.
            String pers = "id=" + SharedPreferencesMgr.getString("id", "") + "&code=" + code;
            try {
                System.out.println("套间数据提交数据--》" + pers);
                String url = "https://app.tenant-portal.example/tenant.php/home/rent/code_data";
                System.out.println("接口--》" + url);
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {

                        System.out.println("套间数据返回数据--》" + result);
                        Message message = new Message();
                        // An empty reply posts nothing, leaving the dialog open with no feedback.
                        if (!result.equals("")) {
                            if (result.equals("null")) {
                                tip = "套间码不合法";
                                message.what = 211;

                            } else {
                                // Any other non-empty text, including an error body, is treated as
                                // acceptance and leads to the binding screen.
                                message.what = 222;
                            }

                            handler.sendMessage(message);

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

/*
 * Shows the tenant's bill list in a pull-to-refresh list, loaded by a POST that sends the saved id
 * and token. postBill starts the request. Its callback turns the reply's "resulf" array into
 * BillEntty rows in billEntties and posts a code to handler. handler then refreshes the adapter,
 * closes the refresh header, and shows or hides the empty view. Loads happen on first creation, on
 * a pull-down, on every hide or show, and on resume when payis is set. billClic records a row
 * index so that onStart can change that row locally when posiChange is set.
 */
package jin.example.migj.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.MyRentActivity;
import jin.example.migj.adapter.BillAdapter;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.library.PullToRefreshBase;
import jin.example.migj.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 账单 */
@SuppressLint("NewApi") public class BillFragment extends Fragment implements BillAdapter.BillInterface {
    private PullToRefreshListView bill_list;
    /**
     * Public and static, so other classes can set it. onResume reads it and clears it, so each
     * setting causes one reload.
     */
    public static boolean payis=false;//支付成功后返回刷新
    /**
     * Also public and static. onStart consumes it together with position and then resets it.
     */
    public static boolean posiChange=false;//位置改变是否
    private LinearLayout bill_one;
    private BillAdapter adapter;
    private List<BillEntty> billEntties = new ArrayList<>();
    private ProgressDialog pd;
    /**
     * Only ever changes from true to false in this class, at the first pull-down. After that, no
     * load shows or dismisses the progress dialog.
     */
    private boolean showDialog = true;
    private TextView bill_deles;
    /**
     * Index into billEntties stored by billClic; -1 means no row is waiting to be changed in
     * onStart.
     */
    private int position = -1;//记录位置
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载很多用户的自定义界面，并向Activity返回一个View的对象作为介绍

        return inflater.inflate(R.layout.fragment_bill, container, false);
    }

    /**
     * 初始化 事件
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is created only while null, so a repeated onActivityCreated reuses the same
        // dialog.
        if (pd == null) {
            pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage(getResources().getString(R.string.Is_the_registered));
        }
        bill_list = (PullToRefreshListView) getView().findViewById(R.id.bill_list);
        bill_one = (LinearLayout) getView().findViewById(R.id.bill_one);//暂无提醒界面
        bill_deles = (TextView) getView().findViewById(R.id.bill_deles);
        getView().findViewById(R.id.bill_back).setVisibility(View.GONE);// 标签页里没有返回（onBack只在BillActivity）
        adapter = new BillAdapter(getActivity(), billEntties);
        ListView mListView = bill_list.getRefreshableView();
        mListView.setDivider(null);
        mListView.setAdapter(adapter);
        //设置上拉刷新或下拉刷新
        bill_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bill_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    // Cleared before the request, so this load and every later one skip the dialog
                    // and the refresh header is the only progress sign.
                    showDialog = false;
                    bill_list.getLoadingLayoutProxy(true, false);
                    postBill(1);
                }
            }
        });
        // The first load uses mode 1 while showDialog is still true, so the dialog is shown.
        postBill(1);
        bill_deles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MyRentActivity.class));
            }
        });
    }

    /**
     * 账单提醒：tenant.php/home/rent/rent_lists post请求
     */
    private void postBill(final int mode) {

        // Mode 1 (first load and pull-downs) may show the dialog. Mode 2 (onHiddenChanged and
        // onResume) never does. The request and parsing are otherwise the same. Without a network,
        // the header is closed at once so it does not keep spinning.
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
            bill_list.onRefreshComplete();
        } else {
            // Form-style body built by plain concatenation of the stored id and token, with no URL
            // encoding of the values.
            String pers = "id=" + SharedPreferencesMgr.getString("id", "") + "&token=" + SharedPreferencesMgr.getString("token", "") + "";
            String url;
            try {
                System.out.println("获取账单提交数据--》" + "id=" + SharedPreferencesMgr.getString("id", ""));
                url = "https://app.rental.example/tenant.php/home/rent/rent_lists";
                System.out.println("接口--》" + url);
                // Only mode 1 with showDialog shows the dialog. The dismiss in the callback checks the
                // same two conditions, so the show and dismiss calls pair up.
                if (mode == 1) {
                    if (showDialog) {
                        pd.show();
                    }
                }
                // handler also goes to HttpUtils, while this callback posts the codes for replies
                // it parses.
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

                    @Override
                    public void onRequestComplete(String result) {
                        System.out.println("账单返回数据--》" + result);
                        final Message message = new Message();
                        if (mode == 1) {
                            if (showDialog) {
                                pd.dismiss();
                            }
                        }
                        // An empty result, like unreadable JSON, sends -101: the empty view is
                        // shown and the refresh header closes.
                        if (!result.equals("")) {

                            try {
                                JSONObject js = new JSONObject(result);
                                JSONArray array = js.optJSONArray("resulf");
                                if (array != null) {
                                    // The list is cleared only when the reply carries the array. A
                                    // reply without it (code 101) or a failure leaves the earlier
                                    // rows in the adapter.
                                    billEntties.clear();
                                    message.what = 100;
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject jjs = array.optJSONObject(j);
                                        BillEntty entty = new BillEntty();
                                        entty.order_id = jjs.optString("order_id");
                                        entty.we_order_id=jjs.optString("we_order_id");
                                        entty.roomId = jjs.optString("suites_id");
                                        entty.roomnNumber = jjs.optString("suites_number");
                                        entty.timeStart = jjs.optString("time_start");
                                        entty.timeEnd = jjs.optString("time_end");
                                        // Read with optInt, which gives 0 when the key is missing
                                        // or not numeric; the other fields are read as strings.
                                        entty.w_e_remark=jjs.optInt("w_e_remark");
                                        entty.order_style = jjs.optString("order_style");
                                        entty.building_name = jjs.optString("building_name");
                                        entty.rent_total_cost = jjs.optString("rent_total_cost");
                                        // Filled from the "all_total_money" key, not from a key
                                        // named like the field.
                                        entty.electric_total_money = jjs.optString("all_total_money");
                                        entty.payment_type = jjs.optString("payment_type");
                                        entty.addtime = jjs.optString("addtime");
                                        entty.add_time=jjs.optString("add_time");
                                        entty.remarks=jjs.optString("remarks");

                                        billEntties.add(entty);
                                    }
                                } else {
                                    message.what = 101;
                                }
                                // Sent once per reply, after the loop, so handler only sees a
                                // fully rebuilt list.
                                handler.sendMessage(message);

                            } catch (JSONException ee) {

                                ee.printStackTrace();
                                handler.sendEmptyMessage(-101);
                            }

                        } else {
                            handler.sendEmptyMessage(-101);
                        }

                    }
                });
            } catch (RuntimeException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;// 页面已离开时丢弃回复
            switch (msg.what) {
                case 100:
                    // 100: the rows were replaced, so redraw them and hide the empty view.
                    adapter.notifyDataSetChanged();
                    bill_list.onRefreshComplete();
                    bill_one.setVisibility(View.GONE);
                    break;
                // 101: the reply parsed but had no "resulf" array. The empty view is shown while
                // any earlier rows stay in the list.
                case 101:
                    bill_list.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    bill_one.setVisibility(View.VISIBLE);
                    break;
                // A failed request (from HttpUtils) or an empty or unreadable reply. The dismiss
                // uses the same showDialog check as the show.
                case -101:
                    if (showDialog) {
                        pd.dismiss();
                    }
                    bill_list.onRefreshComplete();
                    bill_one.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "网路访问超时，请检查你的网络", 3000).show();
                    break;

            }
        }
    };

    /**
     * 系统访问fragment周期函数
     */
    public void onHiddenChanged(boolean hidden) {

        // Runs on both hide and show, since hidden is not checked. Each call reloads in mode 2
        // without a dialog, and the load starts before super is called.
        postBill(2);
        System.out.println("fagemnt周期函数--onHiddenChanged执行");
        super.onHiddenChanged(hidden);
    }

    public void onResume() {
        // Reloads at most once per setting of payis, then clears the flag so later resumes do not
        // reload.
        if(payis){
            postBill(2);
            payis=false;
        }
        System.out.println("fagemnt周期函数--onResume执行");
        super.onResume();
    }

    public void onStart() {
        super.onStart();
        // Sets payment_type of the row recorded by billClic to "2" locally, with no request;
        // position must still be a valid index into billEntties. Example: billClic(3) and then
        // posiChange = true gives row 3 the value "2" on the next onStart, and position goes back
        // to -1. With no row recorded, only the adapter is redrawn.
        if(posiChange){
            posiChange=false;
            if(position!=-1) {
                billEntties.get(position).payment_type = "2";
                position=-1;
            }
            adapter.notifyDataSetChanged();
        }
        System.out.println("每次到此页面都会执行的onstart--》");
    }


    @Override
    public void billClic(int p) {
        // Implements BillAdapter.BillInterface by storing the index for onStart, which uses it
        // only when posiChange is set.
        position = p;
    }
}

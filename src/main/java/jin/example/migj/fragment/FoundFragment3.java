/*
 * Shows the type=2 product category in a list that refreshes from the top and loads more from the
 * bottom. postRand sends the current page number; its reply callback turns the JSON into RandEntty
 * entries in randEntties. It then messages handler, which redraws the adapter, moves page forward
 * and stops the refresh spinner. The first load starts once the fragment is visible and has an
 * activity. After that, only the pull gestures request data: updown decides whether a reply
 * replaces the rows or is appended to them.
 */
package jin.example.migj.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.RandAdapter;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.library.PullToRefreshBase;
import jin.example.migj.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFragment3 extends Fragment {
    private PullToRefreshListView found_list;
    private RandAdapter adapter;
    private LinearLayout found_layout3;
    /**
     * Value of min_id in the request. handleMessage increments it on code 100, e.g. 1 for the
     * first request and 2 for the first pull-up.
     */
    private int page = 1;
    /**
     * Reset to 1 on pull-down and overwritten from count_page on every successful reply.
     */
    private int count_page = 1;
    /**
     * Starts false and only onRefresh sets it true, so the no-more-data toast appears only after a
     * user pull.
     */
    private boolean isTost = false;
    /**
     * A pull-down sets this, and the next reply that has a list then empties randEntties before
     * filling it. A pull-up clears it, so its rows are appended.
     */
    private boolean updown = false;
    /**
     * Prevents repeated automatic loads; onDestroy restores it so that a reused instance loads
     * again.
     */
    protected boolean isFirstVisible = true;
    private List<RandEntty> randEntties = new ArrayList<RandEntty>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container attaches the view itself, hence false.
        return inflater.inflate(R.layout.found_adapter3, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is only non-null after onCreateView, so the view lookups in initView depend on
        // this order.
        initView();
        setUserVisibleHint(getUserVisibleHint());// a page shown before it was attached loads now
        System.out.println("第三个fragment是否执行可见if外 ");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hint delivered before attach finds getActivity() null and is skipped; the flag stays
        // true, so the later call from onActivityCreated performs the load.
        if (getUserVisibleHint() && getActivity() != null) {
            if (isFirstVisible) {
                System.out.println("第三个fragment是否执行可见");
                isFirstVisible = false;
                postRand();
            } else {
                // The null check covers a visible hint that arrives before initView has run.
                if (found_layout3 != null) {
                    found_layout3.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirstVisible = true;
    }

    private void initView() {
        found_list = (PullToRefreshListView) getView().findViewById(R.id.found_list3);
        found_layout3 = (LinearLayout) getView().findViewById(R.id.found_layout3);
        final ListView mListView = found_list.getRefreshableView();
        mListView.setDividerHeight(0);
        adapter = new RandAdapter(getActivity(), randEntties);
        mListView.setAdapter(adapter);
        // Both ends are pullable: the header reloads page 1, and the footer requests the next
        // page.
        found_list.setMode(PullToRefreshBase.Mode.BOTH);
        found_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Footer pull: page is left as is, so the request is for the page after the last
                // one handled as 100.
                if (refreshView.isFooterShown()) {
                    isTost = true;
                    updown = false;
                    found_list.getLoadingLayoutProxy(false, true);
                    postRand();
                } else {
                    found_list.getLoadingLayoutProxy(true, false);
                    isTost = true;
                    // page is reset before postRand, so the reload sends min_id=1.
                    page = 1;
                    count_page = 1;
                    updown = true;
                    postRand();
                }
            }
        });
    }

    // Message codes: -101 failed request or reply, 100 page loaded, 200 no more data
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;// 页面已离开时丢弃回复
            switch (msg.what) {
                // A failed request (from HttpUtils), an empty or unreadable reply, or an error status.
                case -101:
                    // The error layout becomes visible, and the rows already in the list stay.
                    found_layout3.setVisibility(View.VISIBLE);
                    found_list.onRefreshComplete();
                    Toast.makeText(getActivity(), "网路访问超时，请检查你的网络", 3000).show();
                    break;
                case 100:
                    found_layout3.setVisibility(View.GONE);
                    // Runs even if the list array was empty, so page moves on without any new
                    // rows.
                    page = page + 1;
                    // randEntties was filled in the callback; this makes the adapter show the new
                    // rows.
                    adapter.notifyDataSetChanged();
                    found_list.onRefreshComplete();
                    break;
                case 200:
                    // Code 200 means the reply had no list. page does not advance, so the next
                    // pull-up asks for the same page again.
                    if (isTost)
                        Toast.makeText(getActivity(), "无更多数据", 3000).show();
                    found_list.onRefreshComplete();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Offline shows a toast and ends the refresh. An empty result, bad JSON or an error status
     * sends -101, which ends it too.
     */
    private void postRand() {
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
            found_list.onRefreshComplete();
        } else {
            String url;
            // For example, page 2 gives min_id=2&type=2.
            String pers = "min_id=" + page + "&type=2";
            try {
                System.out.println("获取居家用品提交数据--》" + pers);
                url = "https://app.backend.example/tenant.php/home/products/products_list";
                System.out.println("接口--》" + url);
                // The method returns at once; the parsed outcome reaches the UI only as a message
                // to handler.
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        System.out.println("居家用品返回数据--》" + result);
                        Message message = new Message();
                        if (!result.equals("")) {
                            try {
                                // Unparseable text throws JSONException here and is reported as
                                // -101.
                                JSONObject jsonObject = new JSONObject(result);
                                // Any other status sends -101, as a failed request does.
                                if (jsonObject.getString("status").equals("success")) {
                                    // Assumed to be a success and downgraded to 200 if no list
                                    // array is found.
                                    message.what = 100;
                                    // A missing resulf object throws, which goes to the catch and
                                    // sends -101.
                                    JSONObject jsonOb = jsonObject.getJSONObject("resulf");
                                    count_page = jsonOb.optInt("count_page");
                                    // optJSONArray gives null when list is missing or is not an
                                    // array.
                                    JSONArray jsonArray = jsonOb.optJSONArray("list");
                                    if (jsonArray != null) {
                                        if (updown) {
                                            // The clear sits inside the non-null branch, so a
                                            // pull-down whose reply lacks a list leaves the old
                                            // rows shown.
                                            randEntties.clear();
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObje = jsonArray.optJSONObject(i);
                                            RandEntty randEntty = new RandEntty();
                                            randEntty.addtime = jsonObje.optString("addtime");
                                            randEntty.classification = jsonObje.optString("classification");
                                            randEntty.descs = jsonObje.optString("descs");
                                            JSONObject jsonimg = jsonObje.optJSONObject("images_list");
                                            randEntty.username = jsonObje.optString("username");
                                            // Without an images_list object, the image fields keep
                                            // their RandEntty defaults.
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
                                        message.what = 200;
                                    }
                                } else {
                                    message.what = -101;
                                }
                                // Every reply that gets this far sends a single message: 100, 200
                                // or -101.
                                handler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-101);
                            }
                        } else {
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
}

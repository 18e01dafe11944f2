/*
 * Loads the type=3 product category into a PullToRefreshListView one page at a time. Once the
 * fragment is visible and attached, postRand posts min_id and type. Its callback parses the JSON
 * reply into RandEntty items in randEntties and sends handler a code. The handler reacts by
 * incrementing page, calling notifyDataSetChanged, showing or hiding found_layout4 and ending the
 * refresh. A header pull restarts at page 1 and replaces the rows, while a footer pull appends the
 * next page, as chosen through updown.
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

public class FoundFragment4 extends Fragment {
    private PullToRefreshListView found_list;
    private RandAdapter adapter;
    private LinearLayout found_layout4;
    /**
     * Current min_id. Each 100 message adds one, so after two successful loads a pull-up sends 3.
     */
    private int page = 1;
    /**
     * Overwritten with count_page from each successful reply and set to 1 by a header pull.
     */
    private int count_page = 1;
    /**
     * Set true only in onRefresh, so the toast for code 200 is suppressed during the automatic
     * first load.
     */
    private boolean isTost = false;
    /**
     * True after a header pull, which makes the next reply that carries a list clear randEntties
     * before adding rows. A footer pull sets it false again.
     */
    private boolean updown = false;
    /**
     * Ensures the automatic load runs once; onDestroy resets it, so the instance would load again
     * if it became visible after destruction.
     */
    protected boolean isFirstVisible = true;
    private List<RandEntty> randEntties = new ArrayList<RandEntty>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container attaches the inflated view itself, so attachToRoot is false.
        return inflater.inflate(R.layout.found_adapter4, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come after onCreateView, because initView looks up its widgets through getView().
        initView();
        setUserVisibleHint(getUserVisibleHint());// a page shown before it was attached loads now
        System.out.println("第四个fragment是否执行可见if外 ");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before attach, getActivity() is null and the call does nothing. isFirstVisible then
        // remains true, so the call made from onActivityCreated loads instead.
        if (getUserVisibleHint() && getActivity() != null) {

            if (isFirstVisible) {
                System.out.println("第四个fragment是否执行可见");
                isFirstVisible = false;
                postRand();
            } else {
                // Revisits skip the request and just hide the error layout; the null check covers
                // a visible hint that arrives before initView.
                if (found_layout4 != null)
                    found_layout4.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirstVisible = true;
    }

    private void initView() {
        found_list = (PullToRefreshListView) getView().findViewById(R.id.found_list4);
        found_layout4 = (LinearLayout) getView().findViewById(R.id.found_layout4);
        final ListView mListView = found_list.getRefreshableView();
        mListView.setDividerHeight(0);
        adapter = new RandAdapter(getActivity(), randEntties);
        mListView.setAdapter(adapter);
        // BOTH enables the header pull, which resets to page 1, and the footer pull, which fetches
        // the next page.
        found_list.setMode(PullToRefreshBase.Mode.BOTH);
        found_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Footer pull: page is unchanged, so the request is for the page after the last
                // successful one, and its rows are appended.
                if (refreshView.isFooterShown()) {
                    isTost = true;
                    updown = false;
                    found_list.getLoadingLayoutProxy(false, true);
                    postRand();
                } else {
                    found_list.getLoadingLayoutProxy(true, false);
                    isTost = true;
                    // Reset before the request so that min_id=1 is sent.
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
                    // The error view is shown on top of whatever rows the list already holds.
                    found_layout4.setVisibility(View.VISIBLE);
                    found_list.onRefreshComplete();
                    Toast.makeText(getActivity(), "网路访问超时，请检查你的网络", 3000).show();
                    break;
                case 100:
                    found_layout4.setVisibility(View.GONE);
                    // An empty list array still produces 100, so page advances even when nothing
                    // was added.
                    page = page + 1;
                    // The reply callback has already added to randEntties; this makes the adapter
                    // redraw.
                    adapter.notifyDataSetChanged();
                    found_list.onRefreshComplete();
                    break;
                // Code 200 means the reply had no list array. page is not incremented, so the next
                // footer pull repeats the same page.
                case 200:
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
     * No network gives a toast, no request and an ended refresh. A blank result, a JSONException
     * or an error status posts -101, which stops the pull spinner.
     */
    private void postRand() {
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
            found_list.onRefreshComplete();
        } else {
            String url;
            // For instance, page 4 gives min_id=4&type=3.
            String pers = "min_id=" + page + "&type=3";
            try {
                System.out.println("获取手机数码提交数据--》" + pers);
                url = "https://app.backend.example/tenant.php/home/products/products_list";
                System.out.println("接口--》" + url);
                // The method returns immediately; the outcome reaches the UI only through messages
                // to handler.
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        System.out.println("手机数码返回数据--》" + result);
                        Message message = new Message();
                        if (!result.equals("")) {
                            try {
                                // A reply that is not valid JSON throws here and is reported as
                                // -101.
                                JSONObject jsonObject = new JSONObject(result);
                                // If status differs from "success", what is -101 and
                                // handleMessage ends the refresh as for a failed request.
                                if (jsonObject.getString("status").equals("success")) {
                                    // Preset to 100 and replaced by 200 if no list array is found.
                                    message.what = 100;
                                    // getJSONObject throws when resulf is missing, so that case
                                    // ends in -101 as well.
                                    JSONObject jsonOb = jsonObject.getJSONObject("resulf");
                                    count_page = jsonOb.optInt("count_page");
                                    // Null when list is missing or is not an array.
                                    JSONArray jsonArray = jsonOb.optJSONArray("list");
                                    if (jsonArray != null) {
                                        if (updown) {
                                            // Clearing happens only when a list exists, so a
                                            // header pull whose reply lacks one keeps the previous
                                            // rows.
                                            randEntties.clear();
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObje = jsonArray.optJSONObject(i);
                                            RandEntty randEntty = new RandEntty();
                                            randEntty.addtime = jsonObje.optString("addtime");
                                            randEntty.classification = jsonObje.optString("classification");
                                            randEntty.descs = jsonObje.optString("descs");
                                            randEntty.username = jsonObje.optString("username");
                                            JSONObject jsonimg = jsonObje.optJSONObject("images_list");
                                            // Without an images_list object, thumb_url and url
                                            // keep their RandEntty defaults.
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
                                // One message per reply that reached this point: 100, 200 or -101.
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

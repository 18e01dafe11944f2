/*
 * Lists one product category, type=1, as a pull-to-refresh list that is fetched page by page. The
 * first time the fragment is both visible and attached, postRand posts the current page. Its
 * callback parses the JSON reply into RandEntty rows in randEntties and sends handler a message
 * code for the outcome. handleMessage then advances page, redraws the adapter, shows or hides the
 * found_layout2 error view and ends the pull animation. A pull-down resets paging and sets updown,
 * so the next reply with a list replaces the rows; a pull-up appends the next page instead.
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

public class FoundFragment2 extends Fragment {
    private PullToRefreshListView found_list;
    private RandAdapter adapter;
    private LinearLayout found_layout2;
    /**
     * Sent as min_id. It rises by one after each reply handled as 100, so the first load sends 1
     * and a pull-up after it sends 2.
     */
    private int page = 1;
    /**
     * Overwritten from the reply's count_page on each success and set back to 1 by a pull-down.
     */
    private int count_page = 1;
    /**
     * Only the pull gestures set this to true, so the automatic first load never shows the
     * no-more-data toast.
     */
    private boolean isTost = false;
    /**
     * True after a pull-down, which makes the next reply that has a list clear randEntties first.
     * It stays true until a pull-up sets it false.
     */
    private boolean updown = false;
    /**
     * Makes the automatic load happen once per visible, attached instance; onDestroy sets it back
     * to true.
     */
    protected boolean isFirstVisible = true;
    private List<RandEntty> randEntties = new ArrayList<RandEntty>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(R.layout.found_adapter2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads getView(), so it must run after onCreateView has returned the layout.
        initView();
        setUserVisibleHint(getUserVisibleHint());// a page shown before it was attached loads now
        System.out.println("第二个fragment是否执行可见if外 ");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this runs before attach, getActivity() is null and nothing happens; isFirstVisible
        // stays true, so the call from onActivityCreated still loads.
        if (getUserVisibleHint() && getActivity() != null) {
            if (isFirstVisible) {
                System.out.println("第二个fragment是否执行可见");
                isFirstVisible = false;
                postRand();
            } else {
                // A later visit does not reload; it only hides the error layout.
                if (found_layout2 != null)
                    found_layout2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirstVisible = true;
    }

    private void initView() {
        found_list = (PullToRefreshListView) getView().findViewById(R.id.found_list2);
        final ListView mListView = found_list.getRefreshableView();
        found_layout2 = (LinearLayout) getView().findViewById(R.id.found_layout2);
        mListView.setDividerHeight(0);
        adapter = new RandAdapter(getActivity(), randEntties);
        mListView.setAdapter(adapter);
        // BOTH allows a pull from the top, which reloads from page 1, and from the bottom, which
        // fetches the next page.
        found_list.setMode(PullToRefreshBase.Mode.BOTH);
        found_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A footer pull keeps page as it is, so it requests the page after the last one
                // loaded and appends it.
                if (refreshView.isFooterShown()) {
                    isTost = true;
                    updown = false;
                    found_list.getLoadingLayoutProxy(false, true);
                    postRand();
                } else {
                    found_list.getLoadingLayoutProxy(true, false);
                    isTost = true;
                    // page is reset before postRand, so this request sends min_id=1.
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
                    // The error view appears while the list keeps the rows it already had.
                    found_layout2.setVisibility(View.VISIBLE);
                    found_list.onRefreshComplete();
                    Toast.makeText(getActivity(), "网路访问超时，请检查你的网络", 3000).show();
                    break;
                case 100:
                    found_layout2.setVisibility(View.GONE);
                    // An empty list array still yields 100, so page advances even when no rows
                    // were added.
                    page = page + 1;
                    // The callback has already added rows to randEntties; this redraws them.
                    adapter.notifyDataSetChanged();
                    found_list.onRefreshComplete();
                    break;
                case 200:
                    // The 200 case comes from a reply with no list array. page is not advanced, so
                    // a later pull-up asks for the same page again.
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
     * Offline, it toasts and ends the refresh without a request. An empty reply, a JSONException
     * or an error status sends -101, which ends the refresh too.
     */
    private void postRand() {
        if (!Network.checkNetWork(getActivity())) {
            Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
            found_list.onRefreshComplete();
        } else {
            String url;
            // Form body, e.g. page 3 gives min_id=3&type=1.
            String pers = "min_id=" + page + "&type=1";
            try {
                System.out.println("获取家用电器提交数据--》" + pers);
                url = "https://app.backend.example/tenant.php/home/products/products_list";
                System.out.println("接口--》" + url);
                // The call returns before the reply arrives; its result reaches the UI only
                // through messages to handler.
                HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        System.out.println("家用电器返回数据--》" + result);
                        Message message = new Message();
                        // If status is not "success", what is -101, as for a failed request.
                        if (!result.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing status field makes getString throw, so the catch sends
                                // -101.
                                if (jsonObject.getString("status").equals("success")) {
                                    // Preset to 100 and replaced by 200 below if the list is
                                    // absent.
                                    message.what = 100;
                                    // getJSONObject throws on a missing resulf object, which also
                                    // ends in -101.
                                    JSONObject jsonOb = jsonObject.getJSONObject("resulf");
                                    count_page = jsonOb.optInt("count_page");
                                    // optJSONArray returns null when list is missing or is not an
                                    // array.
                                    JSONArray jsonArray = jsonOb.optJSONArray("list");
                                    if (jsonArray != null) {
                                        if (updown) {
                                            // The clear happens only inside the non-null branch,
                                            // so a pull-down reply without a list leaves the old
                                            // rows in place.
                                            randEntties.clear();
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObje = jsonArray.optJSONObject(i);
                                            RandEntty randEntty = new RandEntty();
                                            randEntty.addtime = jsonObje.optString("addtime");
                                            randEntty.classification = jsonObje.optString("classification");
                                            randEntty.descs = jsonObje.optString("descs");
                                            randEntty.username = jsonObje.optString("username");
                                            // When images_list is absent or is not an object,
                                            // thumb_url and url keep their RandEntty defaults.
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
                                        message.what = 200;
                                    }
                                } else {
                                    message.what = -101;
                                }
                                // Each parsed reply sends exactly one message here: 100, 200 or
                                // -101.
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

/*
 * Lists the Wi-Fi name and password for each of the tenant's rooms. onCreate binds an adapter to
 * mList and calls getData, which posts the stored user id and token. The callback decrypts the
 * reply with AESCrypt, builds a fresh list from the "resulf" array and hands it to the handler as
 * an UPDATE_ADAPTER message. Only the handler copies entries into mList and switches between the
 * list and the empty image. onResume and onPause report the page to analytics.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.WiFiPwdAdapter;
import jin.example.migj.entty.WiFiEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiPwdActivity extends Activity {
    private final String mPageName = "WiFiPwdActivity";
    /**
     * The only message code the handler reacts to; obj carries the List<WiFiEntty> built in the
     * callback.
     */
    private static final int UPDATE_ADAPTER = 1;
    private WiFiPwdAdapter mAdapter;
    /**
     * Backing list of mAdapter. It is only cleared and refilled in the handler and is never
     * replaced.
     */
    private List<WiFiEntty> mList;
    private ListView mWifiList;
    private ImageView mEmptyImg,icon_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        // Switches the analytics SDK to debug mode and the normal scenario type each time this
        // screen is created.
        MobclickAgent.setDebugMode( true );
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        mWifiList = (ListView) findViewById(R.id.wifiList);
        mEmptyImg = (ImageView) findViewById(R.id.emptyImg);
        mList = new ArrayList<WiFiEntty>();
        icon_back=(ImageView) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mAdapter = new WiFiPwdAdapter(this, mList);
        mWifiList.setAdapter(mAdapter);
        getData();
    }

    public void getData() {
        String post = "user_id=" + SharedPreferencesMgr.getString("id", "")+"&token="+ SharedPreferencesMgr.getString("token", "");
        String url = "https://app.rental-portal.example/tenant.php/home/wifiInfo/index";

        try {
			HttpUtils.doPostAsyn(url, post, handler,
					new HttpUtils.CallBack() {

						@Override

						public void onRequestComplete(String result) {
							// content stays null when decryption throws, and the null check below
							// then drops the reply without sending a message.
							String content = null;
							try {
								AESCrypt aesCrypt= new AESCrypt();
								content= aesCrypt.decrypt(result);

							} catch (Exception e) {
								e.printStackTrace();
							}

							if (content != null) {
								try {
									JSONObject object = new JSONObject(content);
									// getJSONArray and getString throw on a missing key. So one
									// incomplete record discards the whole reply, no message is
									// sent, and the previous list stays on screen.
									JSONArray resulf = object.getJSONArray("resulf");
									// A new list is built here instead of filling mList, so the
									// adapter's list is only changed in the handler.
									List<WiFiEntty> list = new ArrayList<WiFiEntty>();
									for (int i = 0; i < resulf.length(); i++) {
										JSONObject ob = resulf.getJSONObject(i);
										String houses = ob
												.getString("building_name");
										String suite = ob
												.getString("suites_number");
										String ssid = ob.getString("ssid");
										String key = ob.getString("key");
										WiFiEntty info = new WiFiEntty();
										info.setSuite(suite);
										info.setHouses(houses);
										info.setWifiName(ssid);
										info.setWifiPwd(key);
										list.add(info);
									}
									Message msg = handler.obtainMessage(
											UPDATE_ADAPTER, list);
									handler.sendMessage(msg);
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

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ADAPTER:
                    List<WiFiEntty> list = (List<WiFiEntty>) msg.obj;
                    mList.clear();
                    // An empty result hides the list and shows mEmptyImg. notifyDataSetChanged
                    // runs in both cases because mList was cleared above.
                    if (list.size() > 0 && mAdapter != null) {
                        mList.addAll(list);
                        mWifiList.setVisibility(View.VISIBLE);
                        mEmptyImg.setVisibility(View.GONE);
                    } else {
                        mWifiList.setVisibility(View.GONE);
                        mEmptyImg.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}

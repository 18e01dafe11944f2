/*
 * Lists the user's suites from the server and, when the lock image is tapped while on Wi-Fi, runs
 * the door exchange. A tap makes a fresh 32-digit key and opens a local listening socket on a port
 * taken from that key. It then connects to the controller at the Wi-Fi gateway on port 6666 and
 * sends the key. The controller calls back on the listening port with a challenge and then the
 * outcome, and answers on the first socket with a line that is passed on to the server. Worker
 * threads report only through the handler, whose messages update the status text and may start one
 * retry.
 */
package jin.example.migj.activity.news.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jin.example.migj.R;
import jin.example.migj.activity.UnLockActivity;
import jin.example.migj.adapter.UnLockAdapter;
import jin.example.migj.entty.UnLockEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开门: the first tab of the main screen. Does the job of UnLockActivity in a tab: lists the
 * user's suites and opens the door through the door controller at the Wi-Fi gateway.
 */
public class UnLockFragment extends Fragment {

	private View mView;
	private ListView mSuitesList;
	private UnLockAdapter mAdapter;
	private ImageView mLockImg, mLockCircleImg, mStatus;
	private TextView mStatusText, mStatusTextSmall;
	private AlertDialog mWifiDialog;
	/**
	 * Connection to the controller, opened by conn() on a worker thread and used by send(); the
	 * handler calls send() only after conn reports success.
	 */
	private Socket mSocket;
	private BufferedReader mIn;
	/**
	 * Listening socket of the latest attempt; closeServer() closes it so its accept thread ends,
	 * and createSocket replaces it on each attempt.
	 */
	private ServerSocket mServer;
	/**
	 * Key of the current attempt, empty until the first tap; createSocket sets it before conn, so
	 * send() writes the same key the listening port was taken from.
	 */
	private String mKey = "";
	// One automatic retry per tap when the controller can't be reached.
	private boolean mAgain = true;
	/**
	 * Fixed controller port at the gateway, unlike the listening port, which changes with each
	 * key.
	 */
	private static final int PORT = 6666;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_unlock, container, false);
		initView();
		// The suites request starts here, so it runs again each time the view is created.
		postSuites();
		return mView;
	}

	private void initView() {
		mSuitesList = (ListView) mView.findViewById(R.id.suites_list);
		mLockImg = (ImageView) mView.findViewById(R.id.lockImg);
		mLockCircleImg = (ImageView) mView.findViewById(R.id.lock_circle_img);
		mStatus = (ImageView) mView.findViewById(R.id.status);
		mStatusText = (TextView) mView.findViewById(R.id.status_text);
		mStatusTextSmall = (TextView) mView.findViewById(R.id.status_text_small);
		// Starts empty; the GET_SULT message fills it once the suites arrive.
		mAdapter = new UnLockAdapter(getActivity(), new ArrayList<UnLockEntty>());
		mSuitesList.setAdapter(mAdapter);
		// 套间列表点击事件
		mSuitesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.setSelectedIndex(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		// 提示WiFi没有连接
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.unlock_dialog, null);
		view.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWifiDialog.dismiss();
			}
		});
		// Built once and shown again for every tap made without Wi-Fi.
		mWifiDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle)
				.setView(view).setCancelable(true).create();
		mLockImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UnLockActivity.checkWifi(getActivity())) {
					mWifiDialog.show();
				} else {
					// The button rests for 6 seconds while the ring turns, as the countdown of
					// UnLockActivity does.
					mLockImg.setEnabled(false);
					mLockCircleImg.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.lock_animation));
					// enable ends the rest after 6 s whatever the outcome; onDestroy removes it if
					// the fragment goes first.
					handler.postDelayed(enable, 6000);
					// Each tap resets the retry, so a failed connect may try once more with a new
					// key.
					mAgain = true;
					createSocket();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		showWifi();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Switching tabs by hide/show doesn't call onResume, so the Wi-Fi line is also
			// refreshed here when the tab is shown again.
			showWifi();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(enable);
		// Closing the listener makes its blocked accept() throw, and the server thread's loop then
		// ends because the socket is closed.
		closeServer();
	}

	/**
	 * Shows the Wi-Fi the phone is on; the door only opens from the suite's own Wi-Fi.
	 */
	private void showWifi() {
		if (UnLockActivity.checkWifi(getActivity())) {
			WifiManager wm = (WifiManager) getActivity().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			mStatus.setImageResource(R.drawable.lock_with);
			mStatusText.setText(wm.getConnectionInfo().getSSID());
		} else {
			mStatus.setImageResource(R.drawable.lock_withou);
			mStatusText.setText("未连接WiFi");
		}
	}

	/**
	 * 套间信息
	 */
	private void postSuites() {
		// Without a network only the toast appears and no request is made.
		if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
			return;
		}
		String pers = "user_id=" + SharedPreferencesMgr.getString("id", "");
		try {
			String url = "https://app-host.example/tenant.php/home/Tenant/suite_list";
			HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					// An empty response leaves the list as it was.
					if (result.equals("")) {
						return;
					}
					try {
						JSONObject jsonObje = new JSONObject(result);
						JSONArray jsonArray = jsonObje.optJSONArray("resulf");
						if (jsonObje.optString("status").equals("success") && jsonArray != null) {
							// Built here and handed over whole, so the adapter's list only
							// changes on the main thread.
							List<UnLockEntty> list = new ArrayList<UnLockEntty>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								UnLockEntty entty = new UnLockEntty();
								// getInt throws when suites_id is missing or isn't a number, and
								// the catch below then drops the whole list, not just that entry.
								entty.suites_id = jsonObject.getInt("suites_id");
								entty.suites_number = jsonObject.optString("suites_number");
								JSONObject build = jsonObject.optJSONObject("build");
								if (build == null) {// 没有楼盘信息时楼盘字段为空
									build = new JSONObject();
								}
								// With no build object the name comes out empty and the id 0.
								entty.buildingName = build.optString("building_name");
								entty.building_id = build.optInt("building_id");
								list.add(entty);
							}
							handler.obtainMessage(GET_SULT, list).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the server the controller's answer (the door's MAC).
	 */
	private void sendMac(String mac) {
		String pers = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&device_mac=" + mac;
		String url = "https://app-host.example/tenant.php/home/mac/write_user_mac";
		// The server's answer is only logged; nothing on screen depends on it.
		HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Log.i("mac", result);
			}
		});
	}

	/**
	 * The controller answers on a port taken from the random key: "2" and the key's characters 7,
	 * 14, 18 and 26. There it sends a 32-character challenge, answered with the md5 of eight of
	 * its characters and the salt, and then the outcome.
	 */
	private void createSocket() {
		// The key must exist before the port can be taken from it.
		mKey = randdom();
		handler.sendEmptyMessage(OPENING);
		// Every key character is a digit, so the parse succeeds and the port is 2 followed by four
		// digits, from 20000 to 29999; digits 3, 0, 5 and 9 at indexes 7, 14, 18 and 26 give
		// 23059.
		final int port = Integer.parseInt("2" + mKey.charAt(7) + mKey.charAt(14)
				+ mKey.charAt(18) + mKey.charAt(26));
		// A retry first stops the previous listener, so only the newest port is served.
		closeServer();
		new Thread() {
			@Override
			public void run() {
				ServerSocket server;
				try {
					// If the port can't be bound the thread ends quietly, with no status message.
					server = new ServerSocket(port);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				mServer = server;
				// Keeps accepting calls on this port until closeServer closes it.
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						InputStream inputStream = socket.getInputStream();
						byte[] buffer = new byte[1024 * 4];
						int temp;
						while ((temp = inputStream.read(buffer)) != -1) {
							// Each read of up to 4096 bytes is handled as one whole message, with
							// line breaks removed.
							String msg = new String(buffer, 0, temp).replace("\n", "");
							if (msg.length() == 32) {
								// The characters at indexes 2, 6, 10, 14, 18, 22, 24 and 29, in
								// that order, are followed by the salt and hashed.
								String pass = "" + msg.charAt(2) + msg.charAt(6) + msg.charAt(10)
										+ msg.charAt(14) + msg.charAt(18) + msg.charAt(22)
										+ msg.charAt(24) + msg.charAt(29);
								DataOutputStream writer = new DataOutputStream(socket.getOutputStream());
								writer.writeBytes(UnLockActivity.md5(pass + "YOUR_SALT"));
							} else if (msg.equals("Open door successfully")) {
								handler.sendEmptyMessage(UNLOCK_OPEN);
							} else {
								handler.sendEmptyMessage(NO_PRIVILEGES);
							}
						}
						socket.close();
					} catch (IOException e) {
						// Closing the server ends accept() here.
						e.printStackTrace();
					}
				}
			}
		}.start();
		// The listener is started before the controller is contacted, since the controller calls
		// back on its port.
		conn();
	}

	private void closeServer() {
		if (mServer != null) {
			try {
				mServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared so that a later call does nothing until a new server is set.
			mServer = null;
		}
	}

	/**
	 * Connects to the controller at the Wi-Fi gateway.
	 */
	private void conn() {
		WifiManager wm = (WifiManager) getActivity().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo di = wm.getDhcpInfo();
		// With no DHCP info the gateway is taken as 0 before it is turned into an address.
		final String ip = UnLockActivity.long2ip(di == null ? 0 : di.gateway);
		new Thread() {
			@Override
			public void run() {
				try {
					mSocket = new Socket(ip, PORT);
					mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
					// Reported through the handler, so send() starts only after the socket and
					// reader exist.
					handler.sendEmptyMessage(OPEN_LOCK_EXIC);
				} catch (IOException e) {
					e.printStackTrace();
					// This failure is the one that can trigger the single retry.
					handler.sendEmptyMessage(CONN_SERVER_OUT);
				}
			}
		}.start();
	}

	/**
	 * 发送随机码并读取控制器返回信息
	 */
	private void send() {
		new Thread() {
			@Override
			public void run() {
				try {
					DataOutputStream writer = new DataOutputStream(mSocket.getOutputStream());
					// The key goes out with no line end; the one reply line read next goes to
					// sendMac.
					writer.writeBytes(mKey);
					String content = mIn.readLine();
					if (content != null) {
						sendMac(content + "\n");
					}
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Only shows a message; unlike a connect failure, it doesn't retry.
					handler.sendEmptyMessage(UNLOCK__AGAIN);
				}
			}
		}.start();
	}

	private String randdom() {
		String s = "";
		Random ran = new SecureRandom();
		// 32 draws of 0 to 9, each appended as one character, so the key is always 32 digits long.
		for (int i = 0; i < 32; i++) {
			s += ran.nextInt(10);
		}
		return s;
	}

	private Runnable enable = new Runnable() {
		@Override
		public void run() {
			mLockImg.setEnabled(true);
			mLockCircleImg.clearAnimation();
		}
	};

	/**
	 * Codes the worker threads post to the handler; each one is handled in the switch below.
	 */
	private static final int OPEN_LOCK_EXIC = 0;
	private static final int UNLOCK__AGAIN = 1;
	private static final int OPENING = 2;
	private static final int CONN_SERVER_OUT = 3;
	private static final int UNLOCK_OPEN = 5;
	private static final int NO_PRIVILEGES = 6;
	private static final int GET_SULT = 9;

	/**
	 * Created with no looper argument, so its messages run on the thread that builds the fragment;
	 * every view change from the workers goes through here.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_LOCK_EXIC:
				mStatusTextSmall.setText("正在发送开锁指令");
				send();
				break;
			case UNLOCK__AGAIN:
				mStatusTextSmall.setText("开锁指令异常，重新尝试");
				break;
			case OPENING:
				mStatusTextSmall.setText("正在开锁");
				break;
			case CONN_SERVER_OUT:
				mStatusTextSmall.setText("请核实WIFI连接，重新尝试");
				// mAgain is cleared before retrying, so a second connect failure only shows the
				// message.
				if (mAgain) {
					mAgain = false;
					createSocket();
				}
				break;
			case UNLOCK_OPEN:
				mStatusTextSmall.setText("开锁成功");
				break;
			case NO_PRIVILEGES:
				mStatusTextSmall.setText("开锁失败，没有权限");
				break;
			case GET_SULT:
				// Hands the adapter the list parsed in postSuites, so its data changes on the
				// handler's thread.
				mAdapter.Result((List<UnLockEntty>) msg.obj);
				break;
			// The handler is also given to HttpUtils; -101 is shown as a network timeout.
			case -101:
				Toast.makeText(getActivity(), "网络连接超时，请检查网络", 3000).show();
				break;
			}
		}
	};
}

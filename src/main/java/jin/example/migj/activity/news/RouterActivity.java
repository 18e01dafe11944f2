/*
 * Shows version strings fetched from a server and restarts the router over a plain TCP socket.
 * onCreate shows the app's versionName and calls getData, whose decrypted JSON fills four fields
 * that message 200 copies into views. A restart click finds the Wi-Fi gateway address, then conn
 * opens a socket on port 6666 in a background thread. Only after that succeeds does message 0 make
 * send write the Key bytes, report message 1, wait for one reply line and close the socket.
 * Connection errors send message 3.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由
 */
public class RouterActivity extends Activity {
	private TextView mRouter1,mRouter2,mRouter3,mRouter4,mVersionName;
	private String smart_light_ver,opkg_update1,opkg_update2,firmware_version;
	// 声明socket对象
	private Socket socket;
	// 声明一个参数作为端口号
	private int Scoketpo = 6666;
	/**
	 * Set by getewayIpL before each connect.
	 */
	private String Scoketip = "";
	private BufferedReader in = null;
	/**
	 * The bytes of this string are the entire payload that send writes to the router.
	 */
	private String Key="ROUTER_REBOOT_KEY_PLACEHOLDER";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_router);
		mRouter1=(TextView) findViewById(R.id.router1);
		mRouter2=(TextView) findViewById(R.id.router2);
		mRouter3=(TextView) findViewById(R.id.router3);
		mRouter4=(TextView) findViewById(R.id.router4);
		mVersionName=(TextView) findViewById(R.id.versionName);
		  mVersionName.setText(getPackageInfo(this).versionName);
		getData();
	}
	/**
	 * Returns null when the package lookup throws.
	 */
	private static PackageInfo getPackageInfo(Context context) {  
	      PackageInfo pi = null;  
	  
	      try {  
	          PackageManager pm = context.getPackageManager();  
	          pi = pm.getPackageInfo(context.getPackageName(),  
	                  PackageManager.GET_CONFIGURATIONS);  
	  
	          return pi;  
	      } catch (Exception e) {  
	          e.printStackTrace();  
	      }  
	  
	      return pi;  
	}  
	public void onBack(View view) {
		finish();
	}
	/**
	 * Posts an empty body and always decrypts the reply. getString throws if any of the four keys
	 * is missing, in which case no message is sent and the views stay unchanged.
	 */
	public void getData(){
		try {
            HttpUtils.doPostAsyn(
                    "http://admin.repair-service.example/api/ver/smart_home_update",
                    "",
                    handler,
                    new HttpUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                        	String content = null;
                                AESCrypt mScrypt = null;
                                
                                try {
                                    mScrypt = new AESCrypt();

                                    content = mScrypt.decrypt(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        	// content stays null when decryption fails, and then nothing is shown.
                        	if (content != null) {
                        		Message message = new Message();
                        		JSONObject jsonObject;
                        		try {
                        			
                            	   jsonObject = new JSONObject(content);
                            	   smart_light_ver=jsonObject.getString("smart_light_ver");
                            	   opkg_update1=jsonObject.getString("opkg_update1");
                            	   opkg_update2=jsonObject.getString("opkg_update2");
                            	   firmware_version=jsonObject.getString("firmware_version");
                            	   message.what=200;
                            	   handler.sendMessage(message);
							     }  catch (JSONException e) {
								e.printStackTrace();
							     }
							 }
						}
				});
		}catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				mRouter1.setText(smart_light_ver+"");
				mRouter2.setText(opkg_update1+"");
				mRouter3.setText(opkg_update2+"");
				mRouter4.setText(firmware_version+"");
				break;
			// Message 0 is sent by conn only after socket and in have been assigned, so send
			// always finds them set.
			case 0:
				send();
				break;
			case 1:
				Toast.makeText(RouterActivity.this, "路由正在重启，请稍等！",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(RouterActivity.this, "连接失败！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * 路由重启
	 */
	public void onRestartRouter(View view) {
		// The gateway must be resolved first, because conn reads Scoketip.
		getewayIpL();
		conn();
	}

	public void getewayIpL() {
		WifiManager wm=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo di=wm.getDhcpInfo();
		long getewayIpL=di.gateway;//getewayIpL获取的是整数，通过long2ip把它翻译成ip地址赋给ip
				Scoketip=long2ip(getewayIpL);
		if (Scoketip == "") {
			Scoketip = "192.168.11.1";
		}
	}// 获取网关IP地址
	/**
	 * Reads the low byte as the first octet. For example, 0x0101A8C0 gives 192, 168 (0xA8), 1 and
	 * 1, which is 192.168.1.1.
	 */
	public static String long2ip(long ip) { 
		 StringBuffer sb=new StringBuffer(); 
		 sb.append(String.valueOf((int)(ip&0xff))); 
		 sb.append('.'); 
		 sb.append(String.valueOf((int)(ip>>8&0xff))); 
		 sb.append('.'); 
		 sb.append(String.valueOf((int)(ip>>16&0xff))); 
		 sb.append('.'); 
		 sb.append(String.valueOf((int)(ip>>24&0xff))); 
		 return sb.toString();
		 }  //long型的ip地址转换为ip，long2ip(long ip)提供的功能
	/**
	 * 连接网关
	 * */
	public void conn() {
		new Thread() {
			public void run() {
				try {
					// The Socket constructor blocks until it connects or fails, so it runs off the
					// main thread, where Android forbids network calls.
					socket = new Socket(Scoketip, Scoketpo);
					socket.isConnected();
					in = new BufferedReader(
							new InputStreamReader(socket
									.getInputStream()));
					handler.sendEmptyMessage(0);
					
				}catch (UnknownHostException e) {
					// 捕获失败后，用主线程给出错误信息
					System.out.println("连接失败");
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				} catch (IOException e) {
					System.out.println("错误失败");
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * 发送数据
	 * */
	public void send() {
		new Thread() {
			public void run() {
				try {
					// Uses the platform default charset.
					byte[] srtbyte = Key.getBytes();
					socket.getOutputStream().write(srtbyte, 0, srtbyte.length);
					// The restart toast is sent right after the write, before any reply arrives.
					handler.sendEmptyMessage(1);
						try {
							// Blocks until the router sends one line or closes the connection. Any
							// error there is ignored, and the socket is closed either way.
							in.readLine();
						} catch (Exception e) {
							e.printStackTrace();
						}
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
}

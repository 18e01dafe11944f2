/*
 * Runs the tenant door-unlock screen: it lists the user's suites from the backend and unlocks over
 * Wi-Fi by talking to the network gateway. Pressing the unlock button calls CreateSocket, which
 * makes a 32-digit random Key, derives a listening port from it and starts a ServerSocket thread.
 * It then calls conn, which connects to the gateway on port 6666; the handler's OPEN_LOCK_EXIC
 * case then runs send, which writes Key, reads one reply line and reports it to the backend. The
 * listener answers the gateway's 32-character challenge with an MD5 digest and shows the result.
 * All UI changes go through the shared handler messages, and the fields Key, socket, in and
 * Scoketip carry state between these threads.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jin.example.migj.R;
import jin.example.migj.adapter.UnLockAdapter;
import jin.example.migj.entty.UnLockEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.view.LogWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnLockActivity extends Activity {

    private UnLockAdapter unLockAdapter;
    private List<UnLockEntty> unlocklist = new ArrayList<UnLockEntty>();
    private ListView suties_list;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private TextView status_text_small, send_unlock_btn, send_unlock_btn1, status_text;
    private ImageView icon_back, status;
    private int checked_num;
    private static final String TAG = "UnLockActivity.class";
    /**
     * Connection to the gateway command port, opened in conn and written, read and closed by send
     * on a worker thread.
     */
    private Socket socket;
    /**
     * Listening server currently registered through listening(). The listener thread in
     * CreateSocket uses its own local of the same name, so it reaches this field only through that
     * method.
     */
    private ServerSocket serivce;
    /**
     * Permits exactly one automatic CreateSocket retry after a CONN_SERVER_OUT failure; it is
     * never reset to true, so later failures only update the text.
     */
    private boolean again = true;
    /**
     * Key holds the 32-digit code of the current attempt. CreateSocket sets it before conn starts,
     * so send always writes the code whose digits chose the listening port.
     */
    private String Scoketip = "",Key="";
    private int Scoketpo = 6666;
    /**
     * Line reader over socket's input, assigned in conn before OPEN_LOCK_EXIC is posted, so send
     * never sees it unset for that connection.
     */
    private BufferedReader in = null;
    /**
     * Seconds left on the button countdown; unlockCountdown and testCountdown share and reset this
     * one counter.
     */
    private int recLen = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        suties_list = (ListView) findViewById(R.id.suites_list);
        icon_back = (ImageView) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unLockAdapter = new UnLockAdapter(this, unlocklist);
        suties_list.setAdapter(unLockAdapter);
        // The suite request completes asynchronously, so the list starts empty and is refreshed
        // when GET_SULT arrives.
        suties_api();
        // init must follow setContentView because it looks up views, and it builds the Wi-Fi
        // dialog before posting UNLOCKING, which may show it.
        init();
        // 套间列表点击事件
        suties_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                unLockAdapter.setSelectedIndex(position);
                checked_num = position;
                // UNLOCK_WIFI_NO redraws the list with the new selection and shows either the
                // Wi-Fi prompt or the current SSID.
                handler.sendEmptyMessage(UNLOCK_WIFI_NO);
            }
        });
    }

    private void SendMac(String mac) {
        // Form-encoded body: the stored user id, or an empty value if none is saved, plus the
        // reply line received from the gateway as the device MAC.
        String pers = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&device_mac=" + mac;
        try {
            String url = "https://app-host.example/tenant.php/home/mac/write_user_mac";
            HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    Log.i("mac", result);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 套间信息
     */
    private void suties_api() {
        // With no network the request is skipped entirely and the list stays empty until the
        // screen is reopened.
        if (!Network.checkNetWork(getApplicationContext())) {
            Toast.makeText(this, "请检查您的网络", 3000).show();
            return;
        }
        String pers = "user_id=" + SharedPreferencesMgr.getString("id", "");
        try {
            String url = "https://app-host.example/tenant.php/home/Tenant/suite_list";
            System.out.println("接口--》" + url);
            HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    System.out.println("套间列表返回数据--》" + result);
                    JSONObject jsonObje;
                    JSONArray jsonArray;
                    JSONObject jsonObject, buildObject;
                    UnLockEntty unLockEntty;
                    Message message = new Message();
                    // An empty response leaves the list unchanged and sends no refresh.
                    if (result.equals("")) {
                        return;
                    }
                    try {
                        jsonObje = new JSONObject(result);
                        // Only status "success" with a "resulf" array adds rows. Any other reply
                        // returns before GET_SULT, so the adapter is not refreshed.
                        if (jsonObje.optString("status").equals("success")) {
                            jsonArray = jsonObje.optJSONArray("resulf");
                            if (jsonArray != null) {
                                message.what = 100;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.optJSONObject(i);
                                    unLockEntty = new UnLockEntty();
                                    // getInt throws JSONException when suites_id is missing; the
                                    // catch below then ends the loop, keeps the rows added so far
                                    // and skips the refresh.
                                    unLockEntty.suites_id = jsonObject.getInt("suites_id");
                                    unLockEntty.suites_number = jsonObject.optString("suites_number");
                                    buildObject = jsonObject.optJSONObject("build");
                                    unLockEntty.buildingName = buildObject.optString("building_name");
                                    unLockEntty.building_id = buildObject.optInt("building_id");
                                    unLockEntty.checked = false;
                                    unlocklist.add(unLockEntty);
                                }
                            } else {
                                message.what = 101;
                                return;
                            }
                        } else {
                            message.what = 101;
                            return;
                        }
                        // Suites are appended to unlocklist, which the adapter already holds, and
                        // GET_SULT makes the adapter redraw from it.
                        handler.sendEmptyMessage(GET_SULT);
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

    private void init() {
        send_unlock_btn = (TextView) findViewById(R.id.send_unlock_btn);
        send_unlock_btn1 = (TextView) findViewById(R.id.send_unlock_btn1);
        status_text_small = (TextView) findViewById(R.id.status_text_small);
        status = (ImageView) findViewById(R.id.status);
        status_text = (TextView) findViewById(R.id.status_text);
        dialog_init();
        send_unlock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a Wi-Fi IP address no socket work starts; the user only sees the prompt
                // dialog.
                if (!checkWifi(UnLockActivity.this)) {
                    dialog.show();
                } else {
                    send_unlock_btn.setEnabled(false);
                    recLen = 6;
                    // Disabling the button and starting a 6-second countdown keeps a second
                    // attempt from starting while this one is in progress.
                    handler.postDelayed(unlockCountdown, 1000);
                    CreateSocket();
                }
            }
        });
        // The gateway address must be read before any CreateSocket, because conn connects to it
        // and the listener accepts connections only from it.
        getewayIpL();
        handler.sendEmptyMessage(UNLOCKING);
    }

    /**
     * dialog初始化事件，点击监听
     */
    public void dialog_init() {
        builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.unlock_dialog, null);
        TextView sure = (TextView) view.findViewById(R.id.sure_btn);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
    }

    /**
     * 发送随机码并读取服务器返回信息
     */
    public void send() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Writes the raw Key characters with no line terminator; the gateway's reply
                    // is then read as a single line.
                    DataOutputStream writer = new DataOutputStream(socket.getOutputStream());
                    writer.writeBytes(Key);
                    System.out.println("发送消息:" + Key);
                    try {
                        // Blocks until the gateway sends a newline-terminated line or closes the
                        // stream; null means it closed without replying, and then nothing is
                        // reported.
                        String content = in.readLine();
                        if (content != null) {
                            content += "\n";
                            System.out.println("接收服务器信息:" + content);
                            // The received line, with a newline appended, is posted to the backend
                            // as device_mac.
                            SendMac(content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    socket.close();
                } catch (IOException e) {
                    // Only write or close failures reach here; read failures are caught above, so
                    // the socket is still closed after them.
                    handler.sendEmptyMessage(UNLOCK__AGAIN);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取手机当前连接上的WiFI名称
     */
    public String Wifi_SSID() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * wifi是否连接并请求到ip地址
     *
     * @return true when WiFi is on.
     */
    public static boolean checkWifi(Activity activitiy) {
        boolean isConnectWifi = false;
        WifiManager mWifiManager = (WifiManager) activitiy.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // A null WifiInfo counts as address 0, so Wi-Fi is reported as on only when it is enabled
        // and an IP address has been assigned.
        int ip = (null == wifiInfo ? 0 : wifiInfo.getIpAddress());
        if (mWifiManager.isWifiEnabled() && ip != 0) {
            System.out.println("**** WIFI is on");
            isConnectWifi = true;
        } else {
            System.out.println("**** WIFI is off");
        }
        return isConnectWifi;
    }

    /**
     * 获取网关地址接口函数
     */

    public void getewayIpL() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        // DhcpInfo stores the gateway as an int with the first octet in the lowest byte, which
        // long2ip relies on.
        long getewayIpL = di.gateway;
        String getwayIpS = long2ip(getewayIpL);
        //返回String类型的网关地址
        Scoketip = getwayIpS;
        if (Scoketip == "") {
            Scoketip = "192.168.11.1";
        }
        System.out.println("网关地址:" + getwayIpS);
    }

    /**
     * long类型转换成ip地址的工具类
     */

    public static String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }


    /**
     * 创建Socket通信
     */
    public void CreateSocket() {
        // randdom always returns 32 decimal digits, so the indexes read below are always in range.
        String codes = randdom();
        System.out.println("随机码randdom:" + codes);
        LogWriter.writeTxtToFile("随机码randdom:" + codes);
        Key = codes;
        handler.sendEmptyMessage(OPENING);
        char p1 = codes.charAt(7);
        char p2 = codes.charAt(14);
        char p3 = codes.charAt(18);
        char p4 = codes.charAt(26);
        String c1 = String.valueOf(p1);
        String c2 = String.valueOf(p2);
        String c3 = String.valueOf(p3);
        String c4 = String.valueOf(p4);
        // A leading 2 and four digits of the key give a port from 20000 to 29999; digits
        // '3','0','5','9' at indexes 7, 14, 18 and 26 give port 23059.
        final int port = Integer.parseInt(2 + c1 + c2 + c3 + c4);
        LogWriter.writeTxtToFile("clien端口号:" + port);
        new Thread() {
            @Override
            public void run() {
                ServerSocket serivce = null;
                try {
                    // Registering right after binding lets a later attempt or onDestroy close this
                    // server. If binding fails, for example because the port is in use, the thread
                    // ends without listening.
                    serivce = new ServerSocket(port);
                    listening(serivce);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The loop ends once the server is closed, either after one accepted gateway
                // exchange below or when listening() closes it; a blocked accept then throws and
                // the loop check stops.
                while (!serivce.isClosed()) {
                    try {
                        Socket socket = serivce.accept();
                        // 只应答正在开锁的网关
                        if (!socket.getInetAddress().getHostAddress().equals(Scoketip)) {
                            socket.close();
                            continue;
                        }
                        InputStream inputStream = socket.getInputStream();
                        byte[] buffer = new byte[1024 * 4];
                        int temp;
                        // Each read is handled as one message after removing newlines, so a
                        // message split across two reads will not match any case.
                        while ((temp = inputStream.read(buffer)) != -1) {
                            String msg = (new String(buffer, 0, temp));
                            msg = msg.replace("\n", "");
                            System.out.println("收到Socket消息:" + msg);
                            LogWriter.writeTxtToFile("收到Socket消息:" + msg);
                            // A 32-character message is treated as a challenge; any other text
                            // except the success phrase is shown as a missing-privilege failure.
                            if (msg.length() == 32) {
                                String _1 = String.valueOf(msg.charAt(2));
                                String _2 = String.valueOf(msg.charAt(6));
                                String _3 = String.valueOf(msg.charAt(10));
                                String _4 = String.valueOf(msg.charAt(14));
                                String _5 = String.valueOf(msg.charAt(18));
                                String _6 = String.valueOf(msg.charAt(22));
                                String _7 = String.valueOf(msg.charAt(24));
                                String _8 = String.valueOf(msg.charAt(29));
                                // Takes characters at indexes 2, 6, 10, 14, 18, 22, 24 and 29, an
                                // 8-character string, appends the fixed salt and replies with its
                                // 32-character lowercase MD5 hex.
                                String pass = _1 + _2 + _3 + _4 + _5 + _6+ _7+ _8;
                                String send_key=md5(pass+"YOUR_SALT");
                                DataOutputStream writer = new DataOutputStream(socket.getOutputStream());
                                writer.writeBytes(send_key);
                            }else  if(msg.equals("Open door successfully")){
                                handler.sendEmptyMessage(UNLOCK_OPEN);
                            }else{
                                handler.sendEmptyMessage(NO_PRIVILEGES);
                            }

                        }
                        // After the gateway closes its side, both the connection and the server
                        // are closed, so each attempt handles one gateway exchange.
                        socket.close();
                        serivce.close();//本次开锁结束
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        // conn starts right after the listener thread; nothing waits for the port to be bound
        // before the gateway is contacted.
        conn();
    }

    /**
     * 记下本次开锁监听的端口并关闭上一次的；界面销毁后不再监听
     */
    private synchronized void listening(ServerSocket server) throws IOException {
        // synchronized because the listener threads and onDestroy can call this at the same time;
        // the previous attempt's server is closed so its accept loop ends.
        if (serivce != null) {
            serivce.close();
        }
        serivce = server;
        // A server registered after the activity has been destroyed is closed at once, so a late
        // thread cannot keep listening.
        if (serivce != null && isDestroyed()) {
            serivce.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Passing null closes the current server and clears the field.
            listening(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void conn() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The constructor blocks on this worker thread; an unreachable gateway lands
                    // in the IOException branch below.
                    socket = new Socket(Scoketip, Scoketpo);
                    System.out.println("建立连接：" + socket);
                    LogWriter.writeTxtToFile("建立连接：" + socket);
                    if (socket.isConnected()) {
                        System.out.println("连接成功：" + socket.isConnected());
                        LogWriter.writeTxtToFile("连接成功：" + socket.isConnected());
                    }
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    System.out.println(Scoketip + ":" + Scoketpo);
                    // Posted only after in is assigned, so send, run from the handler, can read
                    // the reply.
                    handler.sendEmptyMessage(OPEN_LOCK_EXIC);
                } catch (UnknownHostException e) {
                    System.out.println("连接失败");
                    LogWriter.writeTxtToFile("连接失败");
                    // Reports the failure through the handler; its first occurrence also starts a
                    // new CreateSocket attempt.
                    handler.sendEmptyMessage(CONN_SERVER_OUT);
                    e.printStackTrace();
                } catch (IOException e) {
                    System.out.println("错误失败");
                    LogWriter.writeTxtToFile("错误失败");
                    handler.sendEmptyMessage(CONN_SERVER_OUT);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static String md5(String string) {
        // Null or empty input returns an empty string instead of a digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff avoids negative hex for bytes at or above 0x80, and single
                // digits are zero-padded, e.g. 0x0a becomes "0a", so output is always 32
                // characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Message codes for the handler below; the worker threads and HTTP callbacks post them so that
     * views are updated on the handler's thread.
     */
    private static final int UNLOCK_WIFI_NO = 10;
    private static final int UNLOCKING = 11;
    private static final int UNLOCK_OPEN = 5;
    private static final int OPENING = 2;
    private static final int UNLOCK__AGAIN = 1;
    private static final int CONN_SERVER_OUT = 3;
    private static final int OPEN_LOCK_EXIC =0;
    private static final int INTERNET_NOT_LINKED =-101 ;
    private static final int NO_PRIVILEGES =6 ;
    private static final int GET_SULT = 9;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_LOCK_EXIC:
                    status_text_small.setText("正在发送开锁指令");
                    send();
                    break;
                case UNLOCK__AGAIN:
                    status_text_small.setText("开锁指令异常，重新尝试");
                    break;
                case OPENING:
                    status_text_small.setText("正在开锁");
                    break;
                case CONN_SERVER_OUT:
                    status_text_small.setText("请核实WIFI连接，重新尝试");
                    // Clearing the flag after the retry limits automatic reconnection to one
                    // attempt for the life of this activity.
                    if (again) {
                        CreateSocket();
                        again = false;
                    }
                    unLockAdapter.Result(unlocklist);
                    break;
                case UNLOCK_WIFI_NO:
                    unLockAdapter.Result(unlocklist);
                    Log.i(TAG, "WIFI is:" + checkWifi(UnLockActivity.this));
                    // checkWifi is called again here rather than reusing the logged value, so the
                    // branch follows the state at this moment.
                    if (!checkWifi(UnLockActivity.this)) {
                        dialog.show();//提示WiFi没有连接
                    } else {
                        status.setImageDrawable(getResources().getDrawable(R.drawable.lock_with));
                        status_text.setText(Wifi_SSID());
                    }
                    break;
                case UNLOCKING:
                    if (!checkWifi(UnLockActivity.this)) {
                        dialog.show();//提示WiFi没有连接
                        // With no Wi-Fi, the selection is cleared with index -1 so that no suite
                        // appears chosen.
                        unLockAdapter.setSelectedIndex(-1);
                        unLockAdapter.notifyDataSetChanged();
                    } else {
                        status.setImageDrawable(getResources().getDrawable(R.drawable.lock_with));
                        status_text.setText(Wifi_SSID());
                    }
                    break;
                case UNLOCK_OPEN:
                    status_text_small.setText("开锁成功");
                    break;
                case GET_SULT:
                    unLockAdapter.Result(unlocklist);
                    break;
                case INTERNET_NOT_LINKED:
                    Toast.makeText(getApplicationContext(),"网络连接超时，请检查网络",3000).show();
                    break;
                case NO_PRIVILEGES:
                    status_text_small.setText("开锁失败，没有权限");
                    break;

            }
        }
    };
    Runnable unlockCountdown = new Runnable() {
        @Override
        public void run() {
            // Posts itself again every second. At 0 the removal cancels that pending post, the
            // button is restored and the chain stops.
            recLen--;
            send_unlock_btn.setText(recLen + "s");
            send_unlock_btn.setBackgroundResource(R.color.gray_bg);
            handler.postDelayed(this, 1000);
            if (recLen == 0) {
                handler.removeCallbacks(unlockCountdown);
                send_unlock_btn.setEnabled(true); //将按钮设置可用
                send_unlock_btn.setText("开锁");
                send_unlock_btn.setBackgroundResource(R.color.yellow_bg);
            }
        }
    };

    public String randdom() {
        String s = "";
        Random ran = new SecureRandom();
        // Each pass appends one digit from 0 to 9, giving a 32-character numeric string.
        for (int i = 0; i < 32; i++) {
            s += ran.nextInt(10);
        }
        System.out.println("leg:" + s.length());
        return s;
    }

    Runnable testCountdown = new Runnable() {
        @Override
        public void run() {
            recLen--;
            send_unlock_btn1.setText(recLen + "s");
            send_unlock_btn1.setBackgroundResource(R.color.gray_bg);
            handler.postDelayed(this, 1000);
            // At zero the test button is reset, and if Wi-Fi is still on a new 3-second cycle and
            // unlock attempt start, so test attempts repeat until onStop cancels them.
            if (recLen == 0) {
                handler.removeCallbacks(testCountdown);
                send_unlock_btn1.setEnabled(true); //将按钮设置可用
                send_unlock_btn1.setText("开锁(测试)");
                send_unlock_btn1.setBackgroundResource(R.color.yellow_bg);
                if (!checkWifi(UnLockActivity.this)) {
                    dialog.show();
                } else {
                    send_unlock_btn.setEnabled(false);
                    // Shares recLen with unlockCountdown, so a normal unlock countdown running at
                    // the same time would change this timer.
                    recLen = 3;
                    handler.postDelayed(testCountdown, 1000);
                    CreateSocket();
                }

            }
        }
    };

    /**
     * Button handler: starts the repeating test loop with one attempt at once and the next after
     * each 3-second countdown.
     */
    public void onTest(View view) {
        if (!checkWifi(UnLockActivity.this)) {
            dialog.show();
        } else {
            send_unlock_btn.setEnabled(false);
            recLen = 3;
            handler.postDelayed(testCountdown, 1000);
            CreateSocket();
        }
    }

    public void onStop(View view) {
        // Removing the pending testCountdown ends the loop; an attempt already started keeps
        // running its socket threads.
        handler.removeCallbacks(testCountdown);
        send_unlock_btn1.setEnabled(true); //将按钮设置可用
        send_unlock_btn1.setText("开锁(测试)");
        send_unlock_btn1.setBackgroundResource(R.color.yellow_bg);
    }
}

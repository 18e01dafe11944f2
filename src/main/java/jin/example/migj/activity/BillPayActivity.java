/*
 * Loads one rental bill and lets the tenant pay it by bank, WeChat, Alipay or offline. onCreate
 * reads order_id and payment_type from the intent and starts two async requests, one for the bill
 * and one for the list of pay types. Every network callback reports by posting a numbered Message
 * to the shared handler, which updates the screen or starts the next request. Fields such as
 * billEntty, thirdCor, the encrypted parameters, the account statuses and tip are written in
 * callbacks and read later in handleMessage. The bank path is a chain: signatures, tenant status,
 * landlord status, cashier parameters, and then PayNongActivity, with the single progress dialog
 * pd shown across it.
 */
package jin.example.migj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.PayTypeAdapter;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.entty.NongPayEntty;
import jin.example.migj.entty.PayTypeEntty;
import jin.example.migj.fragment.BillFragment;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.pay.PayResult;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.whilte.BillDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 租房账单支付
 *
 */
public class BillPayActivity extends Activity implements View.OnClickListener,BillDialog.BillDialogListener{

	/**
	 * Bill figures written by showUi; bill_pay_money shows rent_total_cost, not a sum computed
	 * here.
	 */
	private TextView bill_pay_rent,bill_pay_deposit,bill_pay_propres,bill_pay_net,bill_pay_money;
	private LinearLayout bill_payout_back,paynot_layout,paynot_text;
	private TextView pay_not,pay,alipay_btn,add_time;
	/**
	 * Filled in place by the postBillPay callback before it posts code 100, so showUi and the pay
	 * button read whatever the latest bill reply stored.
	 */
	private BillEntty billEntty = new BillEntty();
	/**
	 * One dialog shared by postLine, postPass and postBillPay; it is dismissed by their callbacks
	 * or by handler cases 400, 500, 900, 1000 and -101.
	 */
	private ProgressDialog pd;
	/**
	 * Tenant account status from postStatus(0); handler case 400 treats "1" as opened.
	 */
	private String accountStatus = "0";
	/**
	 * Landlord account status from postStatus(1). Because it starts at "0", the first bank payment
	 * always queries the landlord before paySigns; once a query stores "1", later presses in the
	 * same activity skip that query.
	 */
	private String accountStatus2 = "0";
	private static final String TAG ="BillPayActivity.class";
	/**
	 * Taken from the intent; every request below sends it as the order key.
	 */
	private String order_id;
	// 支付方式
	private String payment_type;
	/**
	 * Shown only for online payment; see onCreate.
	 */
	private LinearLayout pay_linear;
	/**
	 * Confirms offline payment. This activity is its listener, so its buttons arrive in
	 * DialogonClick.
	 */
	private BillDialog dialog;
	/**
	 * Query string handed to AccountWebActivity when the tenant has no bank account yet.
	 */
	private String pers;
	/**
	 * Static, but getwxPayData creates and registers a new instance on every call before using it.
	 */
	private static IWXAPI api; 
	public static boolean patStatus = false;
	//传给收银台的全部参数
	private NongPayEntty nongPayentty = new NongPayEntty();
	
	//账户返回数据
	private String account;
	private String merchantNumber;
	
	//签名返回参数
	private String thirdCor;
	/**
	 * encryptParameter is the tenant's and encryptParameter2 the landlord's; both come from the
	 * postPass reply and are sent by postStatus.
	 */
	private String encryptParameter;
	private String encryptParameter2;
	/**
	 * userType1 is the tenant's and goes into pers; userType2 is the landlord's.
	 */
	private String userType1,userType2;
	/**
	 * Server text from the offline-payment reply, shown by handler cases 410 and 411.
	 */
	private String tip;
	
	private ListView pay_list;
	/**
	 * Pay types in server order, filled by Pay_type_Api; the adapter shows this same list, so list
	 * positions and indices here match.
	 */
	private List<PayTypeEntty> paytypelists = new ArrayList<>();
	private PayTypeAdapter paytypeAdapter;
	private TextView pay_btn;
	/**
	 * Index into paytypelists of the selected pay type. Pay_type_Api sets it to the entry with id
	 * 0, and a tap sets it to the tapped position. If no entry has id 0 it stays 0, so the first
	 * entry counts as selected.
	 */
	private int checkedid;
	private ImageView icon_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// Initialised first because both requests started below read the user id and token from
		// it.
		SharedPreferencesMgr.init(this, "preference");
		Intent intent = getIntent();
		GjApplication.getInstance().addActivity(this);
		order_id = intent.getStringExtra("order_id");
		Log.i(TAG, "orderid:"+order_id);
		payment_type = intent.getStringExtra("payment_type");
		
		// Created before postBillPay runs, because that request calls pd.show().
		if(pd==null){
			pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// initView calls setContentView, so it must run before the findViewById calls that follow.
		initView();
		pay_linear = (LinearLayout) findViewById(R.id.pay_linear);
		paynot_text = (LinearLayout) findViewById(R.id.paynot_text);
		dialog = new BillDialog(BillPayActivity.this, R.style.Dialog,this);

		
		// Only the exact string "1" counts as online; any other value shows the offline text
		// instead.
		if(payment_type.equals("1")){//线上支付
			pay_linear.setVisibility(View.VISIBLE);
			paynot_text.setVisibility(View.GONE);
		}else{//线下支付
			pay_linear.setVisibility(View.GONE);
			paynot_text.setVisibility(View.VISIBLE);
		}
		// The two requests run at once and their replies may arrive in either order, since each
		// posts its own codes (100/101 for the bill, 1200 for pay types).
		postBillPay();
		Pay_type_Api();
	}
	
	/**
	 * Sets the layout, finds the bill views and wires the back icon and the pay button.
	 */
	private void initView(){
		setContentView(R.layout.activity_bill_pay_new);
		bill_pay_rent = (TextView) findViewById(R.id.bill_pay_rent);
		bill_pay_deposit = (TextView) findViewById(R.id.bill_pay_deposit);
		bill_pay_propres = (TextView) findViewById(R.id.bill_pay_propres);
		bill_pay_net = (TextView) findViewById(R.id.bill_pay_net);
		add_time = (TextView) findViewById(R.id.add_time);
		bill_pay_money = (TextView) findViewById(R.id.bill_pay_money);
		pay_list = (ListView) findViewById(R.id.pay_list);
		icon_back = (ImageView) findViewById(R.id.icon_back);
		icon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BillPayActivity.this.finish();
			}
		});
		pay_btn = (TextView) findViewById(R.id.pay_btn);
		// Reads checkedid at click time, so it follows the latest list tap.
		pay_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The switch uses the server-given id of the selected entry, not its list
				// position, so the order of pay_list does not decide the payment path. With no pay
				// types loaded it stays 0 and the bank path runs.
				int typeid = paytypelists.size() > 0 ? paytypelists.get(checkedid).id : 0;
				switch (typeid) {
				case 0://农行支付
					// "1" marks an unreviewed bill. Any other value, including none when the bill
					// failed to load, lets the bank flow start.
					if("1".equals(billEntty.examine)){
						Toast.makeText(getApplicationContext(), "账单尚未审核，不能支付", 4000).show();
					}else{
						postPass();
					}
					break;
				case 1://微信支付
					// Starts the WeChat flow at once; the bill's examine flag is checked only on
					// the bank path.
					getwxPayData();
					break;
				case 2://支付宝支付
					Post_Aliay_Api();
					break;
				case 3://线下支付
					// Only opens the confirmation; the offline request is sent when the dialog
					// reports re_next.
					dialog.show();
					break;

				default:
					break;
				}
			}
		});
	}
	
	// 对话框按钮回调
	@Override
	public void DialogonClick(View view) {

		// Called by BillDialog for its buttons. back only closes the dialog; re_next sends the
		// offline request and leaves the dialog open until handler case 410 closes it.
		switch (view.getId()) {

		case R.id.back:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.re_next://线下支付
			postLine();
			break;
		}
	}
	/**
	 * Tells the server the bill will be paid offline. The reply's status picks 410, which closes
	 * the dialog and finishes, or 411, which only shows tip.
	 */
	private void postLine(){
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				
				// Shown before the request; the callback dismisses it once a readable reply
				// arrives.
				pd.show();
				JSONObject jsonPost=new JSONObject();
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
				jsonPost.put("order_sn", billEntty.order_sn);
				jsonPost.put("order_style", "1");//订单类型（1：租房账单  2.维修订单）
				jsonPost.put("token", SharedPreferencesMgr.getString("token", ""));
				
				// This form string is what the server receives: user id, order_id, order_style 1
				// and token.
				String per = "user_id="+SharedPreferencesMgr.getString("id", "")+"&order_id="+order_id+"&order_style=1&token="+SharedPreferencesMgr.getString("token", "");
				String url = "https://app.rental.example/tenant.php/home/rent/offline_payment";
				
				HttpUtils.doPostAsyn(url, per, handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								String content=null;
								// The server may answer with plain JSON or with AES-encrypted
								// text. Plain JSON is used as is; otherwise the decrypted text is
								// parsed; a reply that cannot be decrypted goes to -101 like a failed
								// request. The same step repeats in every callback below.
								if(Constants.isJSONValid3(result)){
									content=result;
								}else{
									try {
										AESCrypt aesCrypt = new AESCrypt();
										content = aesCrypt.decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-101);
										return;
									}
								}
								Message message = new Message();

								try {											
									// Dismissed before parsing. A reply that then fails to parse
									// posts no message.
									pd.dismiss();
									JSONObject jsonObject=new JSONObject(content);
									if (jsonObject.getString("status").equals("success")) {
										message.what = 410;
									} else {
										message.what = 411;
									}
									// tip is written before the message is sent, so cases 410 and
									// 411 show this reply's text.
									tip = jsonObject.optString("resulf");
									handler.sendMessage(message);									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});		
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Handles the back, offline and bank buttons by id, with the same checks as the pay button's
	 * bank and offline cases.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_payout_back:
			BillPayActivity.this.finish();
			break;
		case R.id.pay_not://线下支付
			dialog.show();
			break;
		case R.id.pay:
			if(billEntty.examine.equals("1")){
				Toast.makeText(getApplicationContext(), "账单尚未审核，不能支付", 4000).show();
			}else{
				postPass();
			}
			//农行支付
			break;
		}
	}
	/**
	 * Loads the available pay types. The body is null, and the reply is a JSON array of objects
	 * with name, type and id.
	 */
	private void Pay_type_Api(){
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				String url = "https://app.rental.example/tenant.php/home/paytype/pay_list";
				HttpUtils.doPostAsyn(url, null, handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								String content=null;
								if(Constants.isJSONValid3(result)){
									content=result;
								}else{
									try {
										AESCrypt aesCrypt = new AESCrypt();
										content = aesCrypt.decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-101);
										return;
									}
								}
								try {											
									JSONArray jsonArray = new JSONArray(content);
									// A missing name, type or id throws JSONException. Parsing
									// then stops, entries added so far stay in the list, and code
									// 1200 is not sent, so no adapter is set.
									for(int i=0;i<jsonArray.length();i++){
										JSONObject jsonObject = (JSONObject) jsonArray.get(i);
										PayTypeEntty payTypeEntty  = new PayTypeEntty();
										payTypeEntty.name = jsonObject.getString("name");
										payTypeEntty.type = jsonObject.getString("type");
										payTypeEntty.id = jsonObject.getInt("id");
										// Only the entry with id 0 starts out ticked, and
										// checkedid is set to that entry's position.
										if(jsonObject.getInt("id") == 0){//农行业务
											checkedid = i;
											payTypeEntty.click__status = true;
										}else{
											payTypeEntty.click__status = false;
										}
										paytypelists.add(payTypeEntty);
									}
									// Sent only after every entry is parsed, so the adapter is
									// built from the complete list.
									handler.sendEmptyMessage(1200);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});		
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// 支付宝支付接口
	private void Post_Aliay_Api() {
		// The server's reply is handed unchanged to btn_Alipay_com as the Alipay order string.
		// Unlike the other callbacks, it is neither checked nor decrypted.
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				JSONObject jsonPost=new JSONObject();
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
				jsonPost.put("order_id", order_id);
				jsonPost.put("order_style", "1");
				
				String postdata = "order_id="+order_id+"&order_style=1";
				String url = "https://app.rental.example/tenant.php/home/alipay/index";
				HttpUtils.doPostAsyn(url, new String(postdata), handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								//回调
								btn_Alipay_com(result);
							}
						});		
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *支付宝支付
	 */
	private void btn_Alipay_com(final String orderstr) {

		// PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
		// map reaches the main thread through handler code 1.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(BillPayActivity.this);

				Map<String, String> result = alipay.payV2(orderstr, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
	

	/**
	 * Runs on code 100, after postBillPay has filled billEntty.
	 */
	private void showUi(){
		if(billEntty!=null){
			bill_pay_rent.setText(billEntty.rent);
			bill_pay_deposit.setText(billEntty.pressure);
			bill_pay_propres.setText(billEntty.property_fee);
			bill_pay_net.setText(billEntty.property_net);
			bill_pay_money.setText(billEntty.rent_total_cost);
			// Keeps the first ten characters of each time: a value like yyyy-MM-dd HH:mm:ss
			// becomes yyyy-MM-dd. Each string must have at least ten characters.
			add_time.setText(billEntty.timeStart.substring(0, 10)+"至"+billEntty.timeEnd.substring(0, 10));
		}
	}
	
	/**
	 * Queries the bank for account status, with type 0 for the tenant and any other value for the
	 * landlord. On retCode "000000" it stores the status and sends 400 or 500.
	 */
	private void postStatus(final int type){
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				String pe ;
				// type == 0 queries the tenant and any other value the landlord. Both use the
				// tenant's thirdCor. Only the encrypted parameter differs.
				if(type == 0){
					pe = "thirdCor="+thirdCor+"&encryptParameter="+encryptParameter;
					System.out.println("开户状态返回数据（农商--》房客");
				}else{
					pe = "thirdCor="+thirdCor+"&encryptParameter="+encryptParameter2;
					System.out.println("开户状态返回数据（农商--》房东");
				}
				
				String url = "https://direct.grcbank.com/i2dbank-portal4h/account/queryOpenAccountStatus.jhtml";
				HttpUtils.doPostAsyn(url, pe, handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								String content=null;
								if(Constants.isJSONValid3(result)){
									content=result;
								}else{
									try {
										AESCrypt aesCrypt = new AESCrypt();
										content = aesCrypt.decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-101);
										return;
									}
								}
								
								Message message = new Message();
								try {											
									JSONObject jsonObject = new JSONObject(content);
									// Only retCode "000000" sets the message code and stores the
									// account data. Any other code sends -101, which closes pd.
									if(jsonObject.optString("retCode").equals("000000")){
										if(type == 0){
											if(!result.equals("")){
												message.what = 400;
												jsonObject.optString("retMsg");
												accountStatus = jsonObject.optString("status");
												// Stored in preferences rather than fields: paySigns
												// reads "account" (tenant) and "merchantNumber2"
												// (landlord), and case 500 checks "merchantNumber2".
												SharedPreferencesMgr.setString("account", jsonObject.optString("account"));
												SharedPreferencesMgr.setString("merchantNumber", jsonObject.optString("merchantNumber"));
											}
										}else{
											if(!result.equals("")){
												message.what = 500;
												jsonObject.optString("retMsg");
												accountStatus2 = jsonObject.optString("status");
												SharedPreferencesMgr.setString("account2", jsonObject.optString("account"));
												SharedPreferencesMgr.setString("merchantNumber2", jsonObject.optString("merchantNumber"));
											} 
										}
										
									}else{
										// Non-success bank codes share -101 with decrypt failures,
										// so the chain stops and pd closes.
										message.what = -101;
									}
									handler.sendMessage(message);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});		
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 签名接口（跳转H5页面）
	 */
	private void paySigns() {
		// Last request of the bank chain. It sends the tenant account and landlord sub-merchant
		// number that the status queries saved, and receives the cashier parameters.
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				
				JSONObject jsonPost=new JSONObject();
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
				jsonPost.put("order_id", order_id);
				jsonPost.put("order_style", "1");
				jsonPost.put("acctNo",SharedPreferencesMgr.getString("account", ""));//房客账户
				jsonPost.put("subMerNo",SharedPreferencesMgr.getString("merchantNumber2", ""));//房东账户
				
				String url = "https://app.rental.example/tenant.php/home/rent/html5_pay";
				// The body here is a JSON string, while postLine, postStatus and postBillPay send
				// form strings.
				HttpUtils.doPostAsyn(url, jsonPost.toString(),
						handler, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								String content=null;
								if(Constants.isJSONValid3(result)){
									content=result;
								}else{
									try {
										AESCrypt aesCrypt = new AESCrypt();
										content = aesCrypt.decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-101);
										return;
									}
								}
								Message message = new Message();
								try {											
									JSONObject jsonObject = new JSONObject(content);
									// On success all cashier fields are copied from resulf.xml
									// into nongPayentty, and code 900 passes that object to
									// PayNongActivity. Any other status sends 1000.
									if(jsonObject.optString("status").equals("success")){
										message.what = 900;
										JSONObject jsonOs = jsonObject.optJSONObject("resulf");
										JSONObject jsonO = jsonOs.optJSONObject("xml");
										nongPayentty.acctNo = jsonO.optString("acctNo");
										nongPayentty.currencyType = jsonO.optString("currencyType");
										nongPayentty.custmerIP = jsonO.optString("custmerIP");
										nongPayentty.encode = jsonO.optString("encode");
										nongPayentty.frontNotifyUrl = jsonO.optString("frontNotifyUrl");
										nongPayentty.locale = jsonO.optString("locale");
										nongPayentty.merNo = jsonO.optString("merNo");
										nongPayentty.notifyUrl = jsonO.optString("notifyUrl");
										nongPayentty.orderAmt = jsonO.optString("orderAmt");
										nongPayentty.orderDesc = jsonO.optString("orderDesc");
										nongPayentty.orderNo = jsonO.optString("orderNo");
										nongPayentty.orderTime = jsonO.optString("orderTime");
										nongPayentty.orderTimeOut = jsonO.optString("orderTimeOut");
										nongPayentty.signature = jsonO.optString("signature");
										nongPayentty.signType = jsonO.optString("signType");
										nongPayentty.subMerNo = jsonO.optString("subMerNo");
										nongPayentty.transType = jsonO.optString("transType");
										nongPayentty.version = jsonO.optString("version");
										// tokenId is read from resulf itself, not from its xml
										// child like the other fields.
										nongPayentty.tonkid = jsonOs.optString("tokenId");
										nongPayentty.name = jsonO.optString("name");
										nongPayentty.idCardNum = jsonO.optString("idCardNum");
										nongPayentty.subMerType = jsonO.optString("subMerType");
									}else{
										message.what = 1000;
									}
									handler.sendMessage(message);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});		
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通知房东及时开户商户号
	 */
	private void postKaihu() {
		// Sent by case 500 when the landlord has no account. It skips the network check and
		// ignores the reply, and sends order_style "2" where the other requests send "1".
		try {
			
			JSONObject jsonPost=new JSONObject();
			jsonPost.put("order_id", order_id);
			jsonPost.put("order_style", "2");
			
			String url = "https://app.rental.example/tenant.php/home/index/notice_landlord_kai_hu";
			System.out.println("接口--》"+url);
			HttpUtils.doPostAsyn(url, jsonPost.toString(),
					handler, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							
						}
					});		
		} catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取签名信息
	 */
	private void postPass() {
		// First step of the bank chain. pd shown here stays up through the status queries and
		// paySigns until a final handler case dismisses it.
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				pd.show();
				JSONObject jsonPost=new JSONObject();
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
				jsonPost.put("order_id", order_id);
				jsonPost.put("order_style", "1");
				
				String url = "https://app.rental.example/tenant.php/home/sign/get_signs";
				System.out.println("接口--》"+url);
				HttpUtils.doPostAsyn(url, jsonPost.toString(),
						handler, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								String content=null;
								if(Constants.isJSONValid3(result)){
									content=result;
								}else{
									try {
										AESCrypt aesCrypt = new AESCrypt();
										content = aesCrypt.decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-101);
										return;
									}
								}
								System.out.println("h5页面加密文返回数据（农商--》"+result);
								Message message = new Message();

								try {											
									
									JSONObject jsonObject = new JSONObject(content);
									String status = jsonObject.getString("status");
									// 200 is sent only on success, which fills thirdCor and the
									// encrypted parameters. Any other status sends -101.
									message.what = 200;
									if(!status.equals("success")){
										message.what = -101;
									}else{
										// thirdCor comes only from the tenant object; postStatus
										// sends it for both parties, with the landlord's
										// encryptParameter2.
										JSONObject jsonOs = jsonObject.optJSONObject("resulf");
										JSONObject tenantJson = jsonOs.optJSONObject("tenant");
										JSONObject landlordJson = jsonOs.optJSONObject("landlord");
										thirdCor = tenantJson.optString("thirdCor");
										encryptParameter = tenantJson.optString("encryptParameter");
										userType1 = tenantJson.optString("userType");
										
										encryptParameter2 = landlordJson.optString("encryptParameter");
										userType2 = landlordJson.optString("userType");
										
									}
									
									handler.sendMessage(message);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});		
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void postBillPay() {
		// With an empty order_id no request is made and pd is never shown.
		if(order_id.equals("")){
			Toast.makeText(BillPayActivity.this, "当前账单id出错", 3000).show();
		}else{
			if (!Network.checkNetWork(getApplicationContext())) {
				Toast.makeText(BillPayActivity.this, "请检查您的网络", 3000).show();
			} else {
				
				// Form body: order_id, order_style 1, token and user id from preferences.
				String pe = "order_id="+order_id+"&order_style=1&token="+SharedPreferencesMgr.getString("token", "")+"&user_id="+SharedPreferencesMgr.getString("id", "");
				try {
					
					String url = "https://app.rental.example/tenant.php/home/rent/pay_bills_ver2_0";
					pd.show();
					HttpUtils.doPostAsyn(url, pe, handler,
							new HttpUtils.CallBack() {

								@Override
								public void onRequestComplete(String result) {
									// An empty reply is ignored: no message is posted and pd is
									// not dismissed here.
									if (result.equals("")){// 未连接网络
										// return;
									}else{
										String content=null;
										if(Constants.isJSONValid3(result)){
											content=result;
										}else{
											try {
												AESCrypt aesCrypt = new AESCrypt();
												content = aesCrypt.decrypt(result);
											} catch (Exception e) {
												e.printStackTrace();
												handler.sendEmptyMessage(-101);
												return;
											}
										}
										Message message = new Message();
										
										try {											
											pd.dismiss();
											JSONObject jsonObject = new JSONObject(content);
											JSONArray jsonArray = jsonObject.optJSONArray("resulf");
											
											// Only the first bill in "resulf" is read. An empty
											// array is shown as no data, like a missing one.
											if(jsonArray != null && jsonArray.optJSONObject(0) != null){
												// 100 makes the handler call showUi. Fields missing
												// from the bill default to optString's empty string
												// and optInt's 0.
												message.what = 100;
												JSONObject jsonObject2 = jsonArray.optJSONObject(0);
													billEntty.order_id = jsonObject2.optString("order_id");//账单id
													billEntty.roomId = jsonObject2.optString("suites_id");//房间id 
													billEntty.roomnNumber = jsonObject2.optString("suites_number");//房间号
													billEntty.order_sn = jsonObject2.optString("order_sn");//账单号
													billEntty.timeStart = jsonObject2.optString("time_start");//账单开始时间
													billEntty.timeEnd = jsonObject2.optString("time_end");//账单结束时间
													billEntty.w_e_remark = jsonObject2.optInt("w_e_remark");
													billEntty.tenant_user_id = jsonObject2.optString("tenant_user_id");//租客用户id
													billEntty.landlord_user_id = jsonObject2.optString("landlord_user_id");//房东用户id
													billEntty.building_id = jsonObject2.optString("building_id");//公寓ID
													billEntty.rent= jsonObject2.optString("rent");//租房部分
													billEntty.property_fee = jsonObject2.optString("property_fee");//物业费用
													billEntty.property_net = jsonObject2.optString("network_fee");//公寓网络
													billEntty.pressure = jsonObject2.optString("pressure");//押金
													billEntty.water_pre_cubic_number = jsonObject2.optString("water_pre_cubic_number");//上月水表读数
													billEntty.water_now_cubic_number = jsonObject2.optString("water_now_cubic_number");//本月水表读数
													billEntty.water_total_cubic_number = jsonObject2.optString("water_total_cubic_number");//本月用水
													billEntty.water_price = jsonObject2.optString("water_price");//水费价格
													billEntty.water_total_money = jsonObject2.optString("water_total_money");//水费总金额
													billEntty.electric_pre_number = jsonObject2.optString("electric_pre_number");//上月电表读数
													billEntty.electric_now_number = jsonObject2.optString("electric_now_number");//本月电表读数
													billEntty.electric_total_number = jsonObject2.optString("electric_total_number");//本月用电
													billEntty.electric_price = jsonObject2.optString("electric_price");//电费价格
													billEntty.electric_total_money = jsonObject2.optString("electric_total_money");//电费总金额
													billEntty.rent_total_cost = jsonObject2.optString("rent_total_cost");//应缴总金额
													billEntty.pay_status = jsonObject2.optString("pay_status");//账单缴纳状态
													// Read by the pay button: "1" blocks the bank path.
													billEntty.examine = jsonObject2.optString("examine");//账单是否已审核

											}else{
												message.what = 101;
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
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Every request posts its outcome here by message code, and the code picks the next step. The
	 * bank payment runs as a chain: 200 (signatures fetched) leads to the tenant status query, 400
	 * to the landlord query or the bank page, 500 to paySigns, and 900 opens PayNongActivity. A
	 * failed step sends -101 or 1000, which stop the chain and dismiss pd.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200://获取H5签名后查询房客开户状态
				postStatus(0);
				break;
			case 100://获取单条账单信息
				showUi();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "暂无数据", 3000).show();		
				break;
			case 400://房客开户状态返回数据（农商--》房客
				// Example, first bank payment: tenant status "1" and accountStatus2 still "0" runs
				// postStatus(1), whose 500 then reaches paySigns. If the tenant status is not "1",
				// the chain stops here and opens the bank account page with pers.
				if(accountStatus.equals("1")){
					if(accountStatus2.equals("1")){//房东已开户
						paySigns();
					}else{
						postStatus(1);
					}
				}else{
					pd.dismiss();
					pers = "thirdCor="+thirdCor+"&encryptParameter="+encryptParameter+"&userType="+userType1;
					//打开农行H5页面
					SharedPreferencesMgr.setString("accountStatus", "1");
					startActivity(new Intent(BillPayActivity.this,AccountWebActivity.class).putExtra("pers", pers).putExtra("type", "1"));
				}
				break;
			case 500://房东开户状态返回数据（农商--》房东
				if(accountStatus2.equals("1")){
					// Even with the landlord's account open, payment needs the sub-merchant number
					// that postStatus(1) saved; an empty one stops the chain.
					if(SharedPreferencesMgr.getString("merchantNumber2", "").equals("")){
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "房东暂无二级商户号，不能支付", 5000).show();
					}else{
						paySigns();
					}
					
				}else{//房东未开户
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "已提醒房东及时开通E账通，稍后再付", 5000).show();
					postKaihu();
					
				}
				break;
			case 900://签名申请成功
				pd.dismiss();
				Bundle bundle = new Bundle();
    			// nongPayentty goes to PayNongActivity as a Serializable extra, along with sty
    			// "1".
    			bundle.putSerializable("nongPayentty", nongPayentty);
				startActivity(new Intent(BillPayActivity.this,PayNongActivity.class).putExtras(bundle).putExtra("sty", "1"));
				
				break;
			case 1000:
				//签名申请失败，直接提示
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "房东暂无二级商户号，不能支付", 5000).show();
				break;
			case 1200:
				// Built once the list is complete and preselects checkedid, which is the id-0
				// entry. Taps then update checkedid for the pay button and redraw the ticks.
				paytypeAdapter = new PayTypeAdapter(BillPayActivity.this, paytypelists);
				paytypeAdapter.setSelectedIndex(checkedid);
				pay_list.setAdapter(paytypeAdapter);
				pay_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
					@Override  
					public void onItemClick(AdapterView<?> parent, View view,    
			                int position, long id) {  
			            checkedid = position;  
			            paytypeAdapter.setSelectedIndex(position);  
			            paytypeAdapter.notifyDataSetChanged();  
			        }  
			    }); 
				break;
			case 410:
				
				Toast.makeText(getApplicationContext(), tip, 3000).show();
				//线下支付成功的回调

				if(dialog != null){
					dialog.dismiss();
					BillFragment.posiChange = true;
				}
				BillPayActivity.this.finish();
				
				break;
				
			case 411:
				
				Toast.makeText(getApplicationContext(), tip, 3000).show();
				
				break;
			// Posted by the Alipay thread in btn_Alipay_com; msg.obj is the map returned by payV2.
			case 1:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功// 9000 订单支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(BillPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					BillPayActivity.this.finish();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(BillPayActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reached from any decrypt failure, a failed postStatus bank code or a failed postPass
			// status. pd is dismissed even if it was never shown.
			case -101:
				
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络",
						3000).show();
				break;
			}
		}
	};
	
	/**
	 * Starts a WeChat payment. It creates and registers the API each time, checks that WeChat can
	 * pay, then asks the server for a prepaid order.
	 */
	public void getwxPayData(){
		api = WXAPIFactory.createWXAPI(BillPayActivity.this, "WECHAT_APP_ID_PLACEHOLDER",true);
		api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		if(checkWeixinPay()){
    		String pers = "order_id="+order_id+"&order_style=1";
    		try {
    			String url= "https://app.rental.example/tenant.php/home/wxpay/order_pay";
				HttpUtils.doPostAsyn(url, pers, handler, 
						new HttpUtils.CallBack() {						
							@Override
							public void onRequestComplete(String result) {
								String content=null;
								if(Constants.isJSONValid3(result)){
									content=result;
								}else{
									//返回值加密
									try {
										AESCrypt aesCrypt = new AESCrypt();
										content = aesCrypt.decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-101);
										return;
									}
								}
				    			try {
				    				JSONObject object=new JSONObject(content);
				    				// The payment fields are read from responseData.app_response.
				    				// A missing one throws JSONException and no request is sent to
				    				// WeChat.
				    				JSONObject responseData = object.getJSONObject("responseData");
				    				JSONObject appResponse = responseData.getJSONObject("app_response");
				    				String appid=appResponse.getString("appid");
				    				String noncestr=appResponse.getString("noncestr");
				    				String partnerid=appResponse.getString("partnerid");
				    				String prepayid=appResponse.getString("prepayid");
				    				String timestamp=appResponse.getString("timestamp");
				    				String sign=appResponse.getString("sign");
				    				String packagestr=appResponse.getString("packagestr");
				    				//发起微信支付
				    				PayReq req = new PayReq();
				    				req.appId=appid; 
				    				req.partnerId=partnerid; 
				    				req.prepayId=prepayid; 
				    				req.nonceStr=noncestr; 
				    				req.timeStamp=timestamp; 
				    				req.packageValue=packagestr; 
				    				req.sign=sign;
				    				
				    				// Hands the filled PayReq to the WeChat app. No result
				    				// handling for it appears in this activity.
				    				api.sendReq(req);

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
	 * Needs api to be created first, as getwxPayData does. It returns false with a toast when
	 * WeChat is missing or reports a supported API level below PAY_SUPPORTED_SDK_INT.
	 */
	private boolean checkWeixinPay(){
    	
    	boolean flag=true;
		if(!api.isWXAppInstalled()){
    		Toast.makeText(this, "您未安装微信", Toast.LENGTH_SHORT).show();
    		flag=false;
    	}else if(!(api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT)){// 微信支付所需的最低 SDK 版本
			Toast.makeText(this, "您的微信版本不支持APP支付",Toast.LENGTH_SHORT).show();
			flag=false;
		}
    	
    	return flag;
    }
  
}

/*
 * Shows one water-and-electricity bill for an order passed in the Intent, and lets the tenant pay
 * it by a method chosen from a server-supplied list. onCreate starts two asynchronous requests,
 * one filling billEntty and one filling paytypelists. Every reply is read as plain JSON, or
 * AES-decrypted first, and then becomes a numbered Message for the single handler, which does all
 * UI work. Payment type 0 runs a bank chain through the handler: sign parameters (200), tenant
 * account status (400), landlord account status (500), signed pay data (900), then
 * PayNongActivity. Types 1 and 2 hand off to the WeChat and Alipay SDKs, and type 3 opens an
 * offline-payment dialog. The steps pass state through fields and SharedPreferences keys rather
 * than through arguments.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import jin.example.migj.view.MyListView;
import jin.example.migj.whilte.BillDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPayWaterActivity extends Activity implements View.OnClickListener,BillDialog.BillDialogListener{

	private LinearLayout bill_paywater_back;

	/**
	 * Water row: previous reading, current reading, usage, unit price and amount. The next line
	 * mirrors it for electricity, and showUi fills both from billEntty.
	 */
	private TextView bill_pay_lastwater,bill_pay_nowwater,bill_pay_water,bill_pay_water_unit,bill_pay_water_money;
	private TextView bill_pay_lastele,bill_pay_nowele,bill_pay_ele,bill_pay_ele_unit,bill_pay_ele_money;
	private TextView add_time ,bill_pay_money;
	private TextView pay;
	private MyListView pay_list;
	/**
	 * Filled field by field in the postBillPay callback before message 100 is sent, then read by
	 * showUi. It is never replaced, so it is never null.
	 */
	private BillEntty billEntty = new BillEntty();
	/**
	 * One dialog shared by postBillPay, postPass and postLine. It is dismissed in their callbacks
	 * or by handler cases -101, 400, 500 and 900.
	 */
	private ProgressDialog pd;// 进度条Dialog
	public static boolean patStatus = false;
	private PayTypeAdapter paytypeAdapter;
	private TextView pay_btn;
	private LinearLayout paynot_text;
	private LinearLayout pay_linear;
	/**
	 * thirdCor, encryptParameter and userType1 come from the tenant block of postPass, and
	 * encryptParameter2 and userType2 from the landlord block. postStatus and handler case 400
	 * read them later. tip holds the offline-payment reply text for cases 410 and 411, and
	 * order_id and payment_type come from the Intent.
	 */
	private String status,thirdCor,encryptParameter,encryptParameter2,pers,tip,userType1,
	userType2,payment_type,order_id;
	//农商银行支付参数对象
	private NongPayEntty nongPayentty = new NongPayEntty();
	/**
	 * Tenant and landlord account status, where "1" means opened. Both start at "0", so a status
	 * not yet queried counts as unopened in handler cases 400 and 500.
	 */
	private String accountStatus = "0",accountStatus2= "0";//开户状态
	/**
	 * Built in initView with this activity as its listener, so its button clicks arrive at
	 * DialogonClick.
	 */
	private BillDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before postBillPay and the payment methods, which read the "id" and "token"
		// preference keys.
		SharedPreferencesMgr.init(this, "preference");
		GjApplication.getInstance().addActivity( this );
		Intent intent = getIntent();
		// Both extras are dereferenced without null checks: order_id in postBillPay and
		// payment_type just below, so the Intent must carry both.
		order_id = intent.getStringExtra("order_id");
		payment_type = intent.getStringExtra("payment_type");
		if (null == pd) {
			pd = new ProgressDialog(BillPayWaterActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// initView calls setContentView, so it must come before the findViewById calls that
		// follow.
		initView();
		paynot_text = (LinearLayout) findViewById(R.id.paynot_text);
		pay_linear =(LinearLayout) findViewById(R.id.pay_linear);
		// Only the exact value "1" shows the payment area; any other value shows the not-payable
		// panel instead.
		if (payment_type.equals("1")) {
			pay_linear.setVisibility(View.VISIBLE);
			paynot_text.setVisibility(View.GONE);

		}else {
			pay_linear.setVisibility(View.GONE);
			paynot_text.setVisibility(View.VISIBLE);

		}

		// Both requests are asynchronous and their replies may arrive in either order. The handler
		// treats message 100 (bill) and 1200 (pay types) independently.
		postBillPay();
		Pay_type_Api();

	}

	private void initView() {
		setContentView(R.layout.activity_bill_pay_water_new);


		bill_paywater_back = (LinearLayout) findViewById(R.id.bill_paywater_back);


		bill_pay_lastwater = (TextView) findViewById(R.id.bill_pay_lastwater);
		bill_pay_nowwater = (TextView) findViewById(R.id.bill_pay_nowwater);
		bill_pay_water = (TextView) findViewById(R.id.bill_pay_water);
		bill_pay_water_unit = (TextView) findViewById(R.id.bill_pay_water_unit);
		bill_pay_water_money = (TextView) findViewById(R.id.bill_pay_water_money);
		bill_pay_lastele = (TextView) findViewById(R.id.bill_pay_lastele);
		bill_pay_nowele = (TextView) findViewById(R.id.bill_pay_nowele);
		bill_pay_ele = (TextView) findViewById(R.id.bill_pay_ele);
		bill_pay_ele_unit = (TextView) findViewById(R.id.bill_pay_ele_unit);
		bill_pay_ele_money = (TextView) findViewById(R.id.bill_pay_ele_money);
		add_time = (TextView) findViewById(R.id.add_time);
		bill_pay_money = (TextView) findViewById(R.id.bill_pay_money);
		pay_list = (MyListView) findViewById(R.id.pay_list);
		// The listener argument is this activity, so the dialog's back and next buttons are
		// handled by DialogonClick.
		dialog = new BillDialog(BillPayWaterActivity.this, R.style.Dialog, this);
		bill_paywater_back.setOnClickListener(this);
		pay_btn = (TextView) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays 0 while the pay-type list is still empty, so a click before it loads takes
				// the bank path.
				int typeid = 0;
				if (paytypelists.size() >0) {
					// checkedid is a list position, not a type id. For a list [WeChat id 1, bank
					// id 0] with checkedid 1, typeid becomes 0.
					typeid = paytypelists.get(checkedid).id;
				} 
				// Type ids: 0 is the bank chain, 1 WeChat, 2 Alipay, 3 the offline dialog. Any
				// other id does nothing.
				switch (typeid) {
				case 0:
					// Only the bank path checks the review flag; an examine value of "1" blocks it
					// with a toast.
					if ("1".equals(billEntty.examine)) {
						Toast.makeText(getApplicationContext(), "账单尚未审核，不能支付",4000).show();
					} else {
						postPass();
					}
					break;
				case 1:
					getwxPayData();
					break;
				case 2:
					Post_Aliay_Api();
					break;
				case 3:
					dialog.show();
					break;

				default:
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; the pay button has its own
		// anonymous listener.
		switch (v.getId()) {
		case R.id.bill_paywater_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Position in paytypelists of the selected pay type. It is set at load to the id-0 entry and
	 * changed by item clicks in handler case 1200.
	 */
	private int checkedid;
	// 支付宝Api
	private void Post_Aliay_Api() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayWaterActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				JSONObject jsonPost = new JSONObject();
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
				jsonPost.put("order_id", order_id);
				jsonPost.put("order_style", "2");
				// The request body is this form string, and the raw reply is handed to
				// btn_Alipay_com unchanged as the Alipay order string, with no decryption.
				String postdata = "order_id=" + order_id + "&order_style=2";
				String url = "https://app.rental-service.example/tenant.php/home/alipay/index";
				HttpUtils.doPostAsyn(url, postdata.toString(), handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						btn_Alipay_com(result);

					}
				});

			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 支付宝支付RUN
	private void btn_Alipay_com(final String orderstr) {
		// payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. Its
		// result map returns to the main thread as handler message 1.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(BillPayWaterActivity.this);

				Map<String, String> result = alipay.payV2(orderstr, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * First step of the bank chain: fetches encrypted sign parameters for both the tenant and the
	 * landlord of this order.
	 */
	private void postPass() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayWaterActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				// pd stays visible across the whole chain until a later handler step or a -101
				// failure dismisses it.
				pd.show();
				JSONObject jsonPost = new JSONObject();
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));
				jsonPost.put("order_id", order_id);
				jsonPost.put("order_style", "2");
				String url =  "https://app.rental-service.example/tenant.php/home/sign/get_signs";
				HttpUtils.doPostAsyn(url, jsonPost.toString(), handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						String content = null;
						// Replies that isJSONValid3 accepts are used as they are; anything else is
						// AES-decrypted. A decryption failure sends -101 and stops. The other
						// server callbacks below use the same pattern.
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						// 发送Message

						System.out.println("h5页面加密文返回数据（农商--》"+result);
						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.getString("status");

							// Message 200 is sent only when status is "success", which fills the
							// signing fields below; any other status sends -101.
							message.what = 200;
							if(!status.equals("success")){
								message.what = -101;
							}else{
								// "resulf" holds a "tenant" and a "landlord" object. The tenant's
								// encryptParameter feeds postStatus(0) and the landlord's feeds
								// postStatus(1), both paired with the tenant's thirdCor.
								JSONObject jsonO = jsonObject.optJSONObject("resulf");

								JSONObject tenantJson = jsonO.optJSONObject("tenant");
								JSONObject landlordJson = jsonO.optJSONObject("landlord");
								thirdCor = tenantJson.optString("thirdCor");
								encryptParameter = tenantJson.optString("encryptParameter");
								userType1 = tenantJson.optString("userType");
								encryptParameter2 = landlordJson.optString("encryptParameter");
								userType2 = landlordJson.optString("userType");
							}
							// On a JSONException no message is sent, so the chain stops without
							// dismissing pd.
							handler.sendMessage(message);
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
	 * Filled once by Pay_type_Api. The adapter built in handler case 1200 is given this same list
	 * instance.
	 */
	private List<PayTypeEntty> paytypelists = new ArrayList<PayTypeEntty>();
	// 支付方式接口
	private void Pay_type_Api() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayWaterActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				String url = "https://app.rental-service.example/tenant.php/home/paytype/pay_list";
				// Sent with a null body. The reply must be a top-level JSON array of objects with
				// name, type and id.
				HttpUtils.doPostAsyn(url, null, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {

						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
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
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								PayTypeEntty payTypeEntty = new PayTypeEntty();
								// getString and getInt throw on a missing key. Entries added
								// before the bad one stay in the list, but 1200 is not sent and no
								// adapter is built.
								payTypeEntty.name = jsonObject.getString("name");
								payTypeEntty.type = jsonObject.getString("type");
								payTypeEntty.id = jsonObject.getInt("id");
								// The entry with id 0 gets click__status true, and checkedid is
								// set to its position.
								if(jsonObject.getInt("id") == 0){
									// If no entry has id 0, checkedid keeps its default of 0, the
									// first position. If several do, the last one wins.
									checkedid = i;
									payTypeEntty.click__status = true;
								} else {
									payTypeEntty.click__status = false;
								}
								paytypelists.add(payTypeEntty);
							}

							// Sent only after every entry parsed; handler case 1200 binds the list
							// to pay_list.
							handler.sendEmptyMessage(1200);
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

	private void postBillPay() {
		// An empty order_id only shows a toast, and no bill request is made.
		if (order_id.equals("")) {
			Toast.makeText(BillPayWaterActivity.this, "当前账单id出错", 3000).show();

		} else if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayWaterActivity.this, "请检查您的网络", 3000).show();
		} else {
			// Form-encoded body: the order id, order_style 2 (the value every request here sends),
			// and the stored token and user id.
			String pe = "order_id=" + order_id
					+ "&order_style=2&token="
					+ SharedPreferencesMgr.getString("token", "")
					+"&user_id="+ SharedPreferencesMgr.getString("id", "");
			try {
				String url =  "https://app.rental-service.example/tenant.php/home/rent/pay_bills_ver2_0";
				pd.show();
				HttpUtils.doPostAsyn(url, pe, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {

						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						// 发送Message
						Message message = new Message();
						// The test uses the raw reply, not the decoded content. If an empty reply
						// gets this far, no message is sent and pd stays shown.
						if(!result.equals("")){
							pd.dismiss();
							try {
								JSONArray jsonArray = new JSONObject(content).optJSONArray("resulf");
								// Only the first bill in "resulf" is used; an empty array is shown as
								// no data, like a missing one.
								if (jsonArray!=null && jsonArray.optJSONObject(0) != null) {
									message.what = 100;
									JSONObject jsonObject = jsonArray.optJSONObject(0);
									// optString returns "" for a missing key, so absent fields
									// show as empty text rather than failing.
									billEntty.we_order_id = jsonObject.optString("we_order_id");
									billEntty.roomId = jsonObject.optString("suites_id");
									billEntty.roomnNumber = jsonObject.optString("suites_number");
									billEntty.order_sn = jsonObject.optString("order_sn");
									billEntty.timeStart = jsonObject.optString("pre_time");
									billEntty.timeEnd = jsonObject.optString("currents_time");
									// optInt falls back to 0 when the key is missing or not
									// numeric.
									billEntty.w_e_remark = jsonObject.optInt("w_e_remark");
									billEntty.tenant_user_id = jsonObject.optString("tenant_user_id");
									billEntty.landlord_user_id = jsonObject.optString("landlord_user_id");
									billEntty.building_id = jsonObject.optString("building_id");
									billEntty.rent = jsonObject.optString("rent");
									billEntty.property_fee = jsonObject.optString("property_fee");
									billEntty.pressure = jsonObject.optString("pressure");
									billEntty.water_pre_cubic_number = jsonObject.optString("pre_water_number");
									billEntty.water_now_cubic_number = jsonObject.optString("current_water_number");
									billEntty.water_total_cubic_number = jsonObject.optString("water_total");
									billEntty.water_price = jsonObject.optString("water_price");
									billEntty.water_total_money = jsonObject.optString("water_total_money");
									billEntty.electric_pre_number = jsonObject.optString("pre_ele_number");
									billEntty.electric_now_number = jsonObject.optString("current_ele_number");
									billEntty.electric_total_number = jsonObject.optString("ele_total");
									billEntty.electric_price = jsonObject.optString("ele_price");
									billEntty.electric_total_money = jsonObject.optString("ele_total_money");
									billEntty.rent_total_cost = jsonObject.optString("all_total_money");
									billEntty.pay_status = jsonObject.optString("pay_status");
									billEntty.examine = jsonObject.optString("examine");

								}
								else {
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there.
	 * That is where every callback's result reaches the views.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shared failure path for decryption errors, non-success server status and a bank
			// retCode other than "000000".
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			case 100:
				showUi();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "暂无数据", 3000).show();
				break;
			case 200:
				postStatus(0);
				break;
			// Tenant status from postStatus(0). If the tenant has opened an account and the
			// landlord has not, the landlord is queried next. If both have, paySigns runs
			// directly, which can only happen when accountStatus2 was already "1" from an earlier
			// pass. Otherwise the account-opening web page opens with the tenant's parameters.
			case 400:
				//用户状态
				if(accountStatus.equals("1")){//已开户
					if (!accountStatus2.equals("1")) {//房东未开户
						postStatus(1);
					} else{//都开户
						paySigns();
					}
				} else {//未开户
					pd.dismiss();
					// Example: thirdCor "a", encryptParameter "b" and userType1 "c" give
					// "thirdCor=a&encryptParameter=b&userType=c".
					pers = "thirdCor="
							+ thirdCor
							+ "&encryptParameter="
							+ encryptParameter+"&userType="+userType1;
					startActivity(new Intent(BillPayWaterActivity.this,AccountWebActivity.class).putExtra("pers", pers).putExtra("type", "1"));;
				}
				break;
				
			case 900://农商银行支付  已拿到参数
				// Last bank step: nongPayentty, filled by paySigns, goes to PayNongActivity as a
				// Serializable together with sty "2".
				pd.dismiss();
				Bundle bundle = new Bundle();
				bundle.putSerializable("nongPayentty", nongPayentty);
				startActivity(new Intent(BillPayWaterActivity.this, PayNongActivity.class).putExtras(bundle).putExtra("sty", "2"));
				
				break;
            // Alipay result from btn_Alipay_com. Only status "9000" closes the activity; any other
            // status leaves it open so the user can retry.
            case 1:
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Toast.makeText(BillPayWaterActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    Toast.makeText(BillPayWaterActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                }

                break;

			// Landlord status from postStatus(1). An opened account also needs a non-empty
			// "merchantNumber2" preference, which paySigns sends as subMerNo. An unopened account
			// triggers a reminder request to the landlord through postKaihu.
			case 500:
				//用户状态
				if(accountStatus2.equals("1")){//已开户
					if (!SharedPreferencesMgr.getString("merchantNumber2", "").equals("")) {
						paySigns();
					} else {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "房东暂无二级商户号，不能支付", 5000).show();
					}
				} else {//未开户
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "已提醒房东及时开通E账通，稍后再付", 5000).show();
					postKaihu();
				}
				break;
			// Built only here. Item clicks update checkedid, which the pay button reads, and
			// redraw the selection.
			case 1200:
				paytypeAdapter = new PayTypeAdapter(BillPayWaterActivity.this, paytypelists);
				paytypeAdapter.setSelectedIndex(checkedid);
				pay_list.setAdapter(paytypeAdapter);
				pay_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						checkedid = position;
						paytypeAdapter.setSelectedIndex(position);
						paytypeAdapter.notifyDataSetChanged();
					}
				});
				break;
			// The offline payment was accepted. posiChange is set only when the dialog exists, and
			// then the activity closes.
			case 410:
				Toast.makeText(getApplicationContext(), tip, 3000).show();
				if (BillPayWaterActivity.this.dialog != null) {
					BillPayWaterActivity.this.dialog.dismiss();
					BillFragment.posiChange = true;
				}
				finish();
				break;
			// The offline payment was refused: only the server's text is shown, and the dialog
			// stays open.
			case 411:
				Toast.makeText(getApplicationContext(), tip, 3000).show();
				break;
			default:
				break;
			}
		}
	};
	private void showUi() {
		if (billEntty != null) {
			bill_pay_lastwater.setText(billEntty.water_pre_cubic_number);
			bill_pay_nowwater.setText(billEntty.water_now_cubic_number);
			bill_pay_water.setText(billEntty.water_total_cubic_number);
			bill_pay_water_unit.setText(billEntty.water_price);
			bill_pay_water_money.setText(billEntty.water_total_money);
			bill_pay_lastele.setText(billEntty.electric_pre_number);
			bill_pay_nowele.setText(billEntty.electric_now_number);
			bill_pay_ele.setText(billEntty.electric_total_number);
			bill_pay_ele_unit.setText(billEntty.electric_price);
			bill_pay_ele_money.setText(billEntty.electric_total_money);
			bill_pay_money.setText(billEntty.rent_total_cost);
			// substring(0, 10) keeps the first ten characters of each time string and throws if
			// either is shorter.
			add_time.setText(billEntty.timeStart.substring(0, 10)+ "至"+ billEntty.timeEnd.substring(0, 10));
		}
	}
	
	/**
	 * Fire-and-forget: it has no network check and posts no message, and the reply is only
	 * printed.
	 */
	private void postKaihu() {
		try {
			JSONObject jsonPost = new JSONObject();
			jsonPost.put("order_id", order_id);
			jsonPost.put("order_style", "2");			
			System.out.println("提醒房东开户--》" + jsonPost.toString());
			String url =  "https://app.rental-service.example/tenant.php/home/index/notice_landlord_kai_hu";
			System.out.println("接口--》" + url);
			HttpUtils.doPostAsyn(url, jsonPost.toString(), handler, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
				
					
					System.out.println("提醒房东开户返回--》" + result);
					
				}
			});

		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//农商银行开户状态
	private void postStatus(final int type) {
		// type 0 queries the tenant with encryptParameter, and type 1 queries the landlord with
		// encryptParameter2; both reuse the tenant's thirdCor. The request goes form-encoded to
		// the bank's status endpoint.
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayWaterActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				String pers = "";
				if (type == 0) {
					pers = "thirdCor="+thirdCor+"&encryptParameter="+encryptParameter;
				}else{
					pers = "thirdCor="+thirdCor+"&encryptParameter="+encryptParameter2;
				}
				System.out.println("开户状态（农商）--》"+pers);
				String url = "https://direct.grcbank.com/i2dbank-portal4h/account/queryOpenAccountStatus.jhtml";
				System.out.println("接口--》"+url);
				HttpUtils.doPostAsyn(url,pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						String content = null;
						try {
							// Unlike the app-server replies, this reply is always decrypted, with
							// no plain-JSON check first.
							AESCrypt aesCrypt = new AESCrypt();
							content = aesCrypt.decrypt(result);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-101);
							return;
						}
						// 发送Message

						System.out.println("开户状态返回数据（农商--》"+result);
						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// When retCode is not "000000" the message is -101, which closes the
							// progress dialog, and the chain stops at this point.
							if (jsonObject.optString("retCode").equals("000000")) {
								// The tenant's result is saved under "account" and
								// "merchantNumber" and continues as 400. The landlord's is saved
								// under "account2" and "merchantNumber2" and continues as 500.
								if (type == 0) {
									message.what = 400;
									jsonObject.optString("retMsg");
									//返回的数据状态   status    1	已开户，0	未开户
									accountStatus = jsonObject.optString("status");
									SharedPreferencesMgr.setString("account",  jsonObject.optString("account"));
									SharedPreferencesMgr.setString("merchantNumber",  jsonObject.optString("merchantNumber"));
								}else{
									message.what = 500;
									jsonObject.optString("retMsg");
									//返回的数据状态   status    1	已开户，0	未开户
									accountStatus2 = jsonObject.optString("status");
									SharedPreferencesMgr.setString("account2",  jsonObject.optString("account"));
									SharedPreferencesMgr.setString("merchantNumber2",  jsonObject.optString("merchantNumber"));
								}
							}else{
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the app server for signed bank payment fields. It sends the tenant's "account" and the
	 * landlord's "merchantNumber2" from SharedPreferences, which persist, so they may come from an
	 * earlier query.
	 */
	private void paySigns() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayWaterActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				JSONObject jsonPost = new JSONObject();
				jsonPost.put("user_id", SharedPreferencesMgr.getString("id", ""));		
				jsonPost.put("order_id", order_id);
				jsonPost.put("order_style", "2");
				jsonPost.put("acctNo", SharedPreferencesMgr.getString("account", ""));
				jsonPost.put("subMerNo", SharedPreferencesMgr.getString("merchantNumber2", ""));				
				
				System.out.println("提交支付签名查询数据（农商）--》" + jsonPost.toString());
				String url =  "https://app.rental-service.example/tenant.php/home/rent/html5_pay";
				System.out.println("接口--》" + url);
				HttpUtils.doPostAsyn(url, jsonPost.toString(), handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						// 发送Message

						System.out.println("提交支付签名返回数据（农商--》"+result);
						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String status = jsonObject.optString("status");
							
							// Message 900 is sent only when status is "success", which fills
							// nongPayentty; any other status sends -101.
							message.what = 900;
							if(!status.equals("success")){
								message.what = -101;
							}else{
								// The payment fields sit under resulf.xml, while tokenId is read
								// from resulf itself.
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
								nongPayentty.tonkid = jsonOs.optString("tokenId");
								nongPayentty.name = jsonO.optString("name");
								nongPayentty.idCardNum = jsonO.optString("idCardNum");
								nongPayentty.subMerType = jsonO.optString("subMerType");
							}
							handler.sendMessage(message);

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
	 * 线下支付对话框点击
	 */
	@Override
	public void DialogonClick(View view) {

		// "back" only closes the dialog; "re_next" submits the offline payment through postLine.
		switch (view.getId()) {
			case R.id.back:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;

			case R.id.re_next://下一步;

				postLine();
				break;
			default:
				break;
		}
	}
	// 线下支付接口
	private void postLine() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(BillPayWaterActivity.this, "请检查您的网络", 3000).show();
		} else {
			try {
				pd.show();
				// Form-encoded body with the user id, order id, order_style 2 and token.
				String per = "user_id="
						+ SharedPreferencesMgr.getString("id", "")+ "&order_id="+order_id+"&order_style=2&token="
						+ SharedPreferencesMgr.getString("token", "");
				String url =  "https://app.rental-service.example/tenant.php/home/rent/offline_payment";
				HttpUtils.doPostAsyn(url, per, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {

						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						// 发送Message
						Message message = new Message();
						try {
							BillPayWaterActivity.this.pd.dismiss();
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getString("status").equals("success")) {
								message.what = 410;

							} else {

								message.what = 411;
							}
							// tip is set for both outcomes before the message is sent, so cases
							// 410 and 411 have text to show.
							tip = jsonObject.optString("resulf");
							BillPayWaterActivity.this.handler.sendMessage(message);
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
	 * Static, so it is shared by all instances; each getwxPayData call replaces it.
	 */
	private static IWXAPI api;

	public void getwxPayData(){ 

		// The same app id is used to create and to register the API object. checkWeixinPay uses
		// api, so these lines must run first.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		boolean ok = api.registerApp("YOUR_WECHAT_APP_ID");
		System.out.println("微信是否注册成功:"+(ok?"成功":"失败")+" appid:"+"YOUR_WECHAT_APP_ID"+"ok:"+ok);
		if(checkWeixinPay()){
			String pers = "order_id="+order_id+"&order_style=2";		
			try {
				// No progress dialog is shown here. The reply must contain
				// responseData.app_response with every key read below; any missing key throws
				// JSONException, which is only logged, and no payment request is sent.
				HttpUtils.doPostAsyn("https://app.rental-service.example/tenant.php/home/wxpay/order_pay",pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {

						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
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
							JSONObject object = new JSONObject(content);
							JSONObject responseData = object.getJSONObject("responseData");
							JSONObject appResponse = responseData.getJSONObject("app_response");
							String appid = appResponse.getString("appid");
							String noncestr =appResponse.getString("noncestr");
							String partnerid =appResponse.getString("partnerid");
							String prepayid =appResponse.getString("prepayid");
							String timestamp =appResponse.getString("timestamp");
							String sign =appResponse.getString("sign");
							String packagestr = appResponse.getString("packagestr");

							PayReq req = new PayReq();
							req.appId			= appid;
							req.partnerId		= partnerid;
							req.prepayId		= prepayid;
							req.nonceStr		= noncestr;
							req.timeStamp		= timestamp;
							req.packageValue	= packagestr;
							req.sign			= sign;
							// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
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

	private boolean checkWeixinPay(){
		boolean result = false;
		// Payment is allowed only when WeChat is installed and its supported API level is at least
		// PAY_SUPPORTED_SDK_INT; otherwise a toast explains why.
		if(!api.isWXAppInstalled()){
			Toast.makeText(this, "您未安装微信", Toast.LENGTH_SHORT).show();
		}else{

			final boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
			if(!isPaySupported){
				Toast.makeText(this, "您的微信版本不支持APP支付", Toast.LENGTH_SHORT).show();
			}else{
				result = true;
			}		
		}
		return result;

	}

}

/*
 * Shows one product's details, which arrive as a serialized RandEntty extra, and lets the user
 * collect or uncollect the product, withdraw its release, or call the poster. onCreate binds the
 * views and makes the image square to the screen width, then posts a detail request. Each network
 * callback turns the JSON status into a numeric code and sends it to the shared handler, which
 * updates views on the main thread. Code 100 picks which action row to show and starts the image
 * load. Message 500, or the bundled fallback image, then calls showUi, and the single progress
 * dialog pd is shown by each request.
 */
package jin.example.migj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.PostPic;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class RandDetailsActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout rand_type_show, rand_back,layout,rand_call;
	private ImageView rand_imag,rand_collection;
	private TextView rand_details_name, rand_details_money,rand_details_time,
	rand_details_m,rand_details_dmoney,rand_type_rele;
//	bitmap
	private Bitmap bitmap;
	/**
	 * onCreate replaces this instance with the intent's "randEntty" extra; if that extra is
	 * absent, the field becomes null.
	 */
	private RandEntty randEntty = new RandEntty();
	/**
	 * Display width in pixels, also used as the image height.
	 */
	private int screenWidth;
//	是否获取图片
	private boolean imageReady = false ;
//进度
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		if (pd == null) {
			pd = new ProgressDialog(RandDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// Must be read before postDeta, which builds its request from randEntty.randId.
		randEntty =(RandEntty) getIntent().getSerializableExtra("randEntty");
		initView();
		// Runs after initView because it needs rand_imag to be bound.
		initTabLineWidth();
		postDeta();
	}

	private void initTabLineWidth() {

		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		// Assumes rand_imag has LinearLayout params; its height is set to the screen width, so a
		// 1080 px wide screen gives a 1080 px tall image.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rand_imag.getLayoutParams();
		lp.height = screenWidth;
		rand_imag.setLayoutParams(lp);

	}

	/**
	 * Must run first: it calls setContentView, and every other method uses the fields it binds.
	 * All four click listeners are routed to onClick.
	 */
	private void initView() {
		setContentView(R.layout.activity_rand_details);
		layout = (LinearLayout) findViewById(R.id.layout);
		rand_back = (LinearLayout) findViewById(R.id.rand_back);
		rand_collection = (ImageView) findViewById(R.id.rand_collection);
		rand_imag = (ImageView) findViewById(R.id.rand_imag);
		rand_details_name = (TextView) findViewById(R.id.rand_details_name);
		rand_details_money = (TextView) findViewById(R.id.rand_details_money);
		rand_details_time = (TextView) findViewById(R.id.rand_details_time);
		rand_details_m = (TextView) findViewById(R.id.rand_details_m);
		rand_details_dmoney = (TextView) findViewById(R.id.rand_details_dmoney);
		rand_type_rele = (TextView) findViewById(R.id.rand_type_rele);
		rand_type_show = (LinearLayout) findViewById(R.id.rand_type_show);
		rand_call = (LinearLayout) findViewById(R.id.rand_call);

		rand_back.setOnClickListener(this);
		rand_collection.setOnClickListener(this);
		rand_type_rele.setOnClickListener(this);
		rand_call.setOnClickListener(this);
	}

	private void showUi() {
		// The details stay hidden until imageReady is set, which happens only once an image (downloaded
		// or bundled) is ready, so text and picture appear together.
		if (randEntty != null&&imageReady ) {
			layout.setVisibility(View.VISIBLE);
			rand_collection.setVisibility(View.VISIBLE);
			rand_imag.setImageBitmap(bitmap);
			rand_details_name.setText(randEntty.name);
			rand_details_money.setText(randEntty.price);
			// Shows only the first ten characters of addtime; an empty value skips the call and
			// leaves the layout's default text.
			if(!randEntty.addtime.equals("")){
				rand_details_time.setText(randEntty.addtime.substring(0, 10));
			}
			rand_details_m.setText(randEntty.descs);
			rand_details_dmoney.setText(randEntty.price);

			// hide 0 shows the not-collected icon and 1 the collected icon; any other value keeps
			// the current icon.
			if (randEntty.hide==0) {
				rand_collection.setImageResource(R.drawable.product_collect_n);
			}else if (randEntty.hide==1) {
				rand_collection.setImageResource(R.drawable.product_collect);
			}
			// Closes the dialog that the successful details request left open.
			pd.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rand_back:
			finish();
			break;
		case R.id.rand_collection:
			// hide chooses the request: 0 sends collect and any other value sends uncollect. The
			// handler flips hide only when the server reports success.
			if(randEntty.hide==0){
				postCollection();
			}else{
				postCollectionNo();
			}
			break;
		case R.id.rand_type_rele:
			postDeleteRe();
			break;
		case R.id.rand_call:
			// username is filled from the details reply and used as the phone number; org.json
			// returns the text "null" for a JSON null. ACTION_CALL dials directly and needs the
			// CALL_PHONE permission.
			if(!randEntty.username.equals("null")){
				System.out.println("打电话执行--》tel:"+randEntty.username);
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+randEntty.username));
				startActivity(intent);
			}else{
				Toast.makeText(this, "对方手机号有误", 3000).show();
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void postDeleteRe() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// Withdraws the release using the product id and the stored user id; an empty stored
			// id sends an empty user_id.
			String pers = "product_id="+ randEntty.randId + "&"+ "user_id=" + SharedPreferencesMgr.getString("id",
					"");
			pd.show();
			try {
				System.out.println("取消发布提交数据--》" + pers);
				String url = "https://app.tenant-homes.example/tenant.php/home/products/delete_release";
				System.out.println("接口--》" + url);

				HttpUtils.doPostAsyn(url, pers, handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								System.out.println("取消发布返回数据--》" + result);
								Message message = new Message();
								pd.dismiss();
								// An empty reply sends no message, although pd is already closed;
								// a reply that fails to parse only prints a stack trace.
								if (!result.equals("")) {
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										if (jsonObject.getString("status")
												.equals("success")) {
											message.what = 400;
										} else {
											message.what = 401;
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
//			图片
			case 500:
				pd.dismiss();
				imageReady = true;
				showUi();
				break;
			case 100:
				if (randEntty != null) {
					// When stactivity is 1, only the withdraw button shows; any other value shows
					// the rand_type_show row instead.
					if (randEntty.stactivity==1) {
						rand_type_show.setVisibility(View.GONE);
						rand_type_rele.setVisibility(View.VISIBLE);
					}else{
						rand_type_show.setVisibility(View.VISIBLE);
						rand_type_rele.setVisibility(View.GONE);
					}

					loadingHead();
				}
				// A null or empty url shows the bundled image at once; only a non-empty url
				// starts a download, which reports back through message 500.
				if (randEntty.url==null || randEntty.url.equals("")) {
					imageReady = true;
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.eaxmple_2);
					showUi();
				}
				break;
			case 101:
				Toast.makeText(getApplicationContext(),"发布人已经删除此商品",Toast.LENGTH_SHORT).show();
				finish();
				break;
			// No callback in this class posts -101; this branch closes the dialog and shows a
			// connection-error toast.
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(),"网络连接异常,请稍候再试",3000).show();
				break;
			case 200:
				randEntty.hide=1;
				rand_collection.setImageResource(R.drawable.product_collect);
				break;
			case 201:
				Toast.makeText(getApplicationContext(),"收藏产品失败，稍后重试",Toast.LENGTH_SHORT).show();
				break;
			case 300:
				randEntty.hide=0;
				rand_collection.setImageResource(R.drawable.product_collect_n);
				break;
			case 301:
				Toast.makeText(getApplicationContext(),"取消收藏产品失败，稍后重试",Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(getApplicationContext(),"产品发布已取消",Toast.LENGTH_SHORT).show();
				// Result code 1 tells the starting activity that the product was withdrawn before
				// this one finishes.
				setResult(1);
				finish();
				break;
			case 401:
				Toast.makeText(getApplicationContext(),"取消发布失败，稍后重试",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Downloads on a background thread because network I/O may not run on the main thread. bitmap
	 * is written here and read by showUi after message 500, so sending the message orders the
	 * write before the read. 500 is sent whatever returnBitMap returns.
	 */
	public void loadingHead() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("图片执行--》" + randEntty.url);
				if (randEntty.url != null && !randEntty.url.equals("")) {
					bitmap = PostPic.returnBitMap(randEntty.url);
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private void postDeta() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// The details request names the product parameter id, while the other requests use
			// product_id.
			String pers = "id="+ randEntty.randId + "&"+ "user_id=" + SharedPreferencesMgr.getString("id",
					"");
			pd.show();
			try {
				System.out.println("产品详情提交数据--》" + pers);
				String url = "https://app.tenant-homes.example/tenant.php/home/products/detail";
				System.out.println("接口--》" + url);

				HttpUtils.doPostAsyn(url, pers, handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								System.out.println("产品详情--》" + result);
								JSONObject jsonObject;
								Message message = new Message();
								try {
									jsonObject = new JSONObject(result);
									if (jsonObject.getString("status").equals(
											"success")) {
										message.what = 100;
										// The payload sits under the key "resulf". Only hide and
										// username are copied from it; the other displayed fields
										// keep the values from the intent extra.
										JSONObject jsonObj = jsonObject
												.getJSONObject("resulf");
										randEntty.hide=jsonObj.getInt("hide");
										randEntty.username=jsonObj.getString("username");
									}else{
										// On a non-success status the dialog closes here, and code
										// 101 then shows a toast and finishes the activity.
										pd.dismiss();
										message.what=101;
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

	@SuppressLint("HandlerLeak")
	private void postCollection() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// code is sent with an empty value.
			String pers = "product_id="+ randEntty.randId+"&code="+"&user_id=" + SharedPreferencesMgr.getString("id",
					"");
			pd.show();
			try {
				System.out.println("产品收藏提交数据--》" + pers);
				String url = "https://app.tenant-homes.example/tenant.php/home/products/product_hide";
				System.out.println("接口--》" + url);

				HttpUtils.doPostAsyn(url, pers, handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								System.out.println("产品收藏返回数据--》" + result);
								JSONObject jsonObject;
								Message message = new Message();
								try {
									jsonObject = new JSONObject(result);
									String status = jsonObject
											.getString("status");
									// pd closes before the status check, so it closes on both
									// success and failure, but it stays open if parsing throws.
									pd.dismiss();
									if (status.equals("success")) {
										message.what = 200;
									} else {
										message.what = 201;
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

	@SuppressLint("HandlerLeak")
	private void postCollectionNo() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// Uses the same parameters as postCollection; only the endpoint differs, and the reply
			// maps to 300 or 301.
			String pers = "product_id="+ randEntty.randId+"&code="+"&user_id=" + SharedPreferencesMgr.getString("id",
					"");
			pd.show();
			try {
				System.out.println("产品收藏取消提交数据--》" + pers);
				String url = "https://app.tenant-homes.example/tenant.php/home/products/deleteHide";
				System.out.println("接口--》" + url);

				HttpUtils.doPostAsyn(url, pers, handler,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								System.out.println("产品收藏取消返回数据--》" + result);
								JSONObject jsonObject;
								Message message = new Message();
								try {
									jsonObject = new JSONObject(result);
									String status = jsonObject
											.getString("status");
									pd.dismiss();
									if (status.equals("success")) {
										message.what = 300;
									} else {
										message.what = 301;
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
}

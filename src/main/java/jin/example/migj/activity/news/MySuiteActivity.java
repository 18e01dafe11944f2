/*
 * Shows the tenant's rented suites: on start it posts the stored user id and token to a suite-list
 * endpoint, parses the reply into RoomEntty objects and fills the detail views with the first
 * suite. A bottom popup picker lets the user switch to another suite, and a check-out button posts
 * the current suite's ids to a second endpoint. Both network callbacks only build a Message and
 * send it to the handler, which does every UI change on the main thread. The fields roomEntties,
 * list, posion, entty and selectedRoom are shared between the parser, the picker and check-out.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.entty.RoomImgaeEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.DateUtilsl;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.PickerScrollView;
import jin.example.migj.view.Pickers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的房间
 */
public class MySuiteActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mRoomLayout;
	private TextView mRoomNameText;
	private TextView mNumberText;
	private ProgressDialog pd;
	private TextView room_detaiils_type;
	private TextView room_detaiils_rent;
	private TextView room_detaiils_mj;
	private TextView room_detaiils_yafu;
	private TextView room_detaiils_pei;
	private TextView room_detaiils_name;
	private TextView room_detaiils_builname;
	private TextView room_detaiils_phone;
	private LinearLayout myroom_back;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView suiteText;
	private Button mCheckOutBtn;
	private TextView room_detaiils_builadress;
	/**
	 * Filled only by the suite-list callback, which appends to it; index 0 is the room shown by
	 * default.
	 */
	private List<RoomEntty> roomEntties = new ArrayList<RoomEntty>();
	/**
	 * Message text from the check-out reply, set before code 107 is sent so the handler can toast
	 * it.
	 */
	private String mTip;
	/**
	 * Picker rows built from roomEntties in initData; stays null until the first successful load,
	 * so the popup then shows an empty picker.
	 */
	private List<Pickers> list;
	/**
	 * The room that check-out sends and that the popup's confirm button shows; it starts as an
	 * empty RoomEntty and becomes roomEntties.get(0) after loading, or the picked room.
	 */
	private RoomEntty entty = new RoomEntty();
	/**
	 * Index into roomEntties and list of the last picked row; used to preselect that row when the
	 * popup reopens.
	 */
	private int posion;
	/**
	 * Label of the last picker selection; it stays empty until the user scrolls the picker, and is
	 * never reset afterwards.
	 */
	private String selectedRoom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysuite);
		// initView must run first because it creates pd, which postRoom shows right away.
		initView();
		postRoom();
	}

	/**
	 * Creates the progress dialog only once, binds every detail view and registers this activity
	 * as click listener for back, phone, check-out and the room header.
	 */
	public void initView() {
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		mRoomLayout = (RelativeLayout) findViewById(R.id.roomLayout);
		mRoomNameText = (TextView) findViewById(R.id.roomNameText);
		mNumberText = (TextView) findViewById(R.id.numberText);
		room_detaiils_type = (TextView) findViewById(R.id.room_detaiils_type);
		room_detaiils_rent = (TextView) findViewById(R.id.room_detaiils_rent);
		room_detaiils_mj = (TextView) findViewById(R.id.room_detaiils_mj);
		room_detaiils_yafu = (TextView) findViewById(R.id.room_detaiils_yafu);
		room_detaiils_pei = (TextView) findViewById(R.id.room_detaiils_pei);
		room_detaiils_name = (TextView) findViewById(R.id.room_detaiils_name);
		room_detaiils_builname = (TextView) findViewById(R.id.room_detaiils_builname);
		room_detaiils_phone = (TextView) findViewById(R.id.room_detaiils_phone);
		startTimeText = (TextView) findViewById(R.id.startTimeText);
		endTimeText = (TextView) findViewById(R.id.endTimeText);
		suiteText = (TextView) findViewById(R.id.suiteText);
		room_detaiils_builadress = (TextView) findViewById(R.id.room_detaiils_builadress);
		myroom_back = (LinearLayout) findViewById(R.id.myroom_back);
		mCheckOutBtn = (Button) findViewById(R.id.checkOutBtn);

		mRoomLayout.setOnClickListener(this);
		myroom_back.setOnClickListener(this);
		room_detaiils_phone.setOnClickListener(this);
		mCheckOutBtn.setOnClickListener(this);

	}

	/**
	 * The phone number is read back from the text view, so it is whatever room was last displayed;
	 * the room header opens the picker only when at least one room has loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myroom_back:
			finish();
			break;
		case R.id.room_detaiils_phone:
			String phone = room_detaiils_phone.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				call(phone);
			}
			break;
		case R.id.checkOutBtn:
			checkOut();
			break;
		case R.id.roomLayout:
			if (roomEntties.size() > 0) {
				new PopupWindowswater(MySuiteActivity.this, v);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which needs the
	 * CALL_PHONE permission.
	 */
	private void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));
		startActivity(intent);
	}

	/**
	 * Bottom sheet with a PickerScrollView over the loaded rooms; it is shown from inside its
	 * constructor, so creating one is enough to display it.
	 */
	public class PopupWindowswater extends PopupWindow {

		PickerScrollView pickerscrlllview;

		public PopupWindowswater(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.picker_layout, null);

			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// A non-null background together with focusable and outside-touchable lets a tap
			// outside the window dismiss it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.setAnimationStyle(R.style.AnimBottom);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			pickerscrlllview = (PickerScrollView) view
					.findViewById(R.id.pickerscrlllview);
			Button bt_yes = (Button) view.findViewById(R.id.picker_yes);
			Button bt_no = (Button) view.findViewById(R.id.picker_no);

			// When list is set, the row at posion is preselected, so reopening the popup shows the
			// last chosen room.
			if (list != null) {
				pickerscrlllview.setData(list);
				pickerscrlllview.setSelected(posion);
			}

			pickerscrlllview.setOnSelectListener(pickerListener);

			bt_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty selectedRoom means the picker was never scrolled, so confirm falls
					// back to the first room, or blanks the details when none exist.
					if (selectedRoom.equals("")) {
						if (roomEntties.size() > 0) {
							mRoomNameText.setText(roomEntties.get(0).buildingName);
							mNumberText.setText(roomEntties.get(0).roomNum);
							suiteText.setText(roomEntties.get(0).suiteCodes);
							room_detaiils_type.setText(roomEntties.get(0).roomType);
							room_detaiils_rent.setText(roomEntties.get(0).roomRent + "元");
							room_detaiils_mj.setText(roomEntties.get(0).roomMj + "平方米");
							room_detaiils_yafu.setText(roomEntties.get(0).pressure + "元");
							room_detaiils_pei.setText(roomEntties.get(0).roomPeiz);
							room_detaiils_name.setText(roomEntties.get(0).name);
							room_detaiils_phone.setText(roomEntties.get(0).mobile);
							room_detaiils_builname.setText(roomEntties.get(0).buildingName);
							// Lease times arrive as strings and go through Integer.valueOf before
							// formatting; a non-numeric or empty value throws
							// NumberFormatException here.
							startTimeText.setText(DateUtilsl
									.getDateToString(Integer.valueOf(roomEntties.get(0).lease_start_time)));
							endTimeText.setText(DateUtilsl
									.getDateToString(Integer.valueOf(roomEntties.get(0).lease_end_time)));
							room_detaiils_builadress.setText(roomEntties.get(0).buildingAddress);
						} else {
							room_detaiils_type.setText("");
							room_detaiils_rent.setText("");
							room_detaiils_mj.setText("");
							room_detaiils_yafu.setText("");
							room_detaiils_pei.setText("");
							room_detaiils_name.setText("");
							room_detaiils_phone.setText("");
							room_detaiils_builname.setText("");
							startTimeText.setText("");
							endTimeText.setText("");
							room_detaiils_builadress.setText("");
						}

					} else {
						// entty was already replaced by onSelect, so confirm only copies its
						// fields into the views; cancel leaves the views alone, but entty keeps
						// the scrolled-to room for check-out.
						mRoomNameText.setText(entty.buildingName);
						mNumberText.setText(entty.roomNum);
						suiteText.setText(entty.suiteCodes);
						room_detaiils_type.setText(entty.roomType);
						room_detaiils_rent.setText(entty.roomRent + "元");
						room_detaiils_mj.setText(entty.roomMj + "平方米");
						room_detaiils_yafu.setText(entty.pressure + "元");
						room_detaiils_pei.setText(entty.roomPeiz);
						room_detaiils_name.setText(entty.name);
						room_detaiils_phone.setText(entty.mobile);
						room_detaiils_builname.setText(entty.buildingName);
						startTimeText.setText(DateUtilsl.getDateToString(Integer
								.valueOf(entty.lease_start_time)));
						endTimeText.setText(DateUtilsl.getDateToString(Integer
								.valueOf(entty.lease_end_time)));
						room_detaiils_builadress.setText(entty.buildingAddress);
					}

					dismiss();

				}
			});
			bt_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		/**
		 * Runs on every picker change: the Pickers position is the row index given in initData, so
		 * it indexes roomEntties directly, e.g. the third row gives posion 2 and
		 * roomEntties.get(2).
		 */
		PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				selectedRoom = pickers.getShowConetnt();
				posion = pickers.getposion();
				entty = roomEntties.get(posion);
			}
		};

	}

	/**
	 * Created on the main thread, so its messages are handled there; both HTTP callbacks report
	 * only through it with the codes 100, 101, 106 and 107.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 100 means the list parsed: rebuild the picker rows, show room 0 and make it the
			// current entty before hiding the progress dialog.
			case 100:
				initData();
				if (roomEntties.size() > 0) {
					mRoomNameText.setText(roomEntties.get(0).buildingName);
					mNumberText.setText(roomEntties.get(0).roomNum);
					suiteText.setText(roomEntties.get(0).suiteCodes);
					room_detaiils_type.setText(roomEntties.get(0).roomType);
					room_detaiils_rent.setText(roomEntties.get(0).roomRent + "元");
					room_detaiils_mj.setText(roomEntties.get(0).roomMj
							+ "平方米");
					startTimeText = (TextView) findViewById(R.id.startTimeText);
					endTimeText = (TextView) findViewById(R.id.endTimeText);
					room_detaiils_yafu.setText(roomEntties.get(0).pressure
							+ "元");
					room_detaiils_pei.setText(roomEntties.get(0).roomPeiz);
					room_detaiils_name.setText(roomEntties.get(0).name);
					room_detaiils_phone.setText(roomEntties.get(0).mobile);
					room_detaiils_builname
							.setText(roomEntties.get(0).buildingName);
					startTimeText.setText(DateUtilsl.getDateToString(Integer
							.valueOf(roomEntties.get(0).lease_start_time)));
					endTimeText
							.setText(DateUtilsl.getDateToString(Integer
									.valueOf(roomEntties.get(0).lease_end_time)));
					room_detaiils_builadress
							.setText(roomEntties.get(0).buildingAddress);
				}
				if (roomEntties.size() > 0) {
					entty = roomEntties.get(0);
				}
				pd.dismiss();
				break;
			// 101 is sent when the status is not "success" or the "resulf" array is missing; it
			// only hides the dialog.
			case 101:
				pd.dismiss();
				break;
			// -101 hides the dialog and shows a timeout toast.
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络", 3000)
						.show();
				break;
			// 106 is a successful check-out and opens CheckDetailsActivity; 107 toasts the
			// server's msg text.
			case 106:
				Intent intent = new Intent(MySuiteActivity.this,
						CheckDetailsActivity.class);
				MySuiteActivity.this.startActivity(intent);
				break;
			case 107:
				Toast.makeText(getApplicationContext(), mTip, 3000).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds list from scratch with one row per room, labelled building name, an em dash, then
	 * room number, e.g. "A—101", and with the loop index as position so the picker maps back to
	 * roomEntties.
	 */
	private void initData() {
		list = new ArrayList<Pickers>();
		if (roomEntties.size() > 0) {
			posion = 0;
			entty = roomEntties.get(0);
		}
		if (roomEntties != null) {
			for (int i = 0; i < roomEntties.size(); i++) {
				list.add(new Pickers(roomEntties.get(i).buildingName + "—"
						+ roomEntties.get(i).roomNum, roomEntties.get(i).roomId
						+ "", i));
				System.out.print("数据是否执行");
			}
		}
	}

	/**
	 * Without a network only a toast appears; otherwise it shows pd and posts a form body of the
	 * form user_id=<id>&token=<token>, both read from SharedPreferencesMgr with empty defaults.
	 */
	private void postRoom() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			String pers = "user_id"
					+ "="
					+ SharedPreferencesMgr.getString("id", "")
					+ "&" + "token" + "="
					+ SharedPreferencesMgr.getString("token", "");// 参数
			try {
				String url = "https://app.tenant-portal.example/tenant.php/home/Tenant/suite_list";
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// plain JSON is used as is, anything else is decrypted first
						String content=null;
						// A reply that Constants.isJSONValid3 accepts is parsed as is; any other
						// reply is AES-decrypted first, and if decryption throws, content stays
						// null.
						if(Constants.isJSONValid3(result)){
							content=result;
						}else{
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Message message = new Message();
						// The empty check uses the raw result, not content; an empty reply sends
						// no message at all.
						if (!result.equals("")) {
							try {
								JSONObject jsonObje = new JSONObject(content);
								String status = jsonObje.optString("status");
								if (status.equals("success")) {
									JSONArray jsonArray = jsonObje
											.optJSONArray("resulf");
									if (jsonArray != null) {
										// Set before the loop, so an empty "resulf" array still
										// sends 100 and the views keep their layout values.
										message.what = 100;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray
													.optJSONObject(i);
											RoomEntty roomEntty = new RoomEntty();
											roomEntty.roomIds = jsonObject
													.optString("suites_id");
											roomEntty.roomMj = jsonObject
													.optString("suites_square");
											roomEntty.roomNum = jsonObject
													.optString("suites_number");
											roomEntty.roomPeiz = jsonObject
													.optString("suites_configure");
											roomEntty.roomRent = jsonObject
													.optString("suites_rent");
											roomEntty.roomType = jsonObject
													.optString("suites_type");
											roomEntty.add_time = jsonObject
													.optString("add_time");
											roomEntty.buildingId = jsonObject
													.optString("building_id");
											roomEntty.suites_code = jsonObject
													.optString("suites_code");
											roomEntty.suiteCodes = jsonObject
													.optString("code");
											roomEntty.desces = jsonObject
													.optString("desces");
											roomEntty.tenant_user_id = jsonObject
													.optString("tenant_user_id");
											roomEntty.suites_layer = jsonObject
													.optString("suites_layer");
											roomEntty.pressure = jsonObject
													.optString("pressure");
											roomEntty.edittime = jsonObject
													.optString("edittime");
											roomEntty.lease_start_time = jsonObject
													.optString("lease_start_time");
											roomEntty.lease_end_time = jsonObject
													.optString("lease_end_time");
											JSONArray images = jsonObject
													.optJSONArray("images");
											if (images != null) {
												for (int j = 0; j < images
														.length(); j++) {
													JSONObject image = images
															.optJSONObject(j);
													RoomImgaeEntty roomimge = new RoomImgaeEntty();
													roomimge.id = image
															.optString("id");
													roomimge.thumb_url = image
															.optString("thumb_url");
													roomimge.url = image
															.optString("url");
													roomimge.suites_id = image
															.optString("suites_id");
													roomEntty.imagelist
															.add(roomimge);
												}
											}
											// The nested "build" object supplies building and
											// landlord fields; its building_id overwrites the one
											// read from the suite object just above.
											JSONObject build = jsonObject
													.optJSONObject("build");
											roomEntty.buildingId = build
													.optString("building_id");
											roomEntty.buildingAddress = build
													.optString("building_address");
											roomEntty.buildingNumber = build
													.optString("building_number");
											roomEntty.buildingName = build
													.optString("building_name");
											roomEntty.landlord_user_id = build
													.optString("landlord_user_id");
											roomEntty.name = build
													.optString("name");
											roomEntty.mobile = build
													.optString("mobile");
											roomEntties.add(roomEntty);
										}
									} else {
										message.what = 101;
									}
								} else {
									message.what = 101;
								}
								// Sent only when parsing finished; a JSONException anywhere skips
								// the send, and rooms already appended stay in roomEntties.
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

	public void showData() {

	}

	/**
	 * Posts user_id plus entty's suites_id and building_id; before the list loads, entty is an
	 * empty RoomEntty and its fields go into the body as they are.
	 */
	public void checkOut() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			String pers = "user_id"
					+ "="
					+ SharedPreferencesMgr.getString("id", "")
					+ "&" + "suites_id" + "=" + entty.roomIds + "&"
					+ "building_id" + "=" + entty.buildingId;// 参数
			System.out.println("退房参数：" + pers);
			String url = "https://admin.tenant-portal.example/api/suites/exit_leasing";
			try {
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							// Uses getString, so a reply missing "status" or "msg" throws
							// JSONException and no message is sent; this reply is parsed without
							// the decryption step used by postRoom.
							JSONObject object = new JSONObject(result);
							String status = object.getString("status");
							mTip = object.getString("msg");
							Message message = new Message();
							if (status.equals("success")) {
								message.what = 106;
							} else {
								message.what = 107;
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

/*
 * Collects and submits a repair request. On creation it asks the server for the user's suites and
 * for the bookable time slots, then wires up the form: a suite picker, a repair-type radio group,
 * a date roll picker, a time-slot picker, an entry-permission toggle and a photo grid fed by the
 * camera or a multi-photo picker. Network callbacks write into shared lists and report through the
 * one handler, whose message codes drive the UI. The two picker popups share selectedText. mList
 * holds the file paths that are uploaded, and mImagePathList mirrors them for the grid with a
 * trailing "default" entry. postSure checks the fields in a fixed order and then posts everything
 * as one multipart form.
 */
package jin.example.migj.activity.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.activity.news.PhotoPickerActivity;
import jin.example.migj.adapter.PhotoGridViewAdapter;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.FileUtils;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.timepicker.RollPickerDialog;
import jin.example.migj.timepicker.Util;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.MyGridView;
import jin.example.migj.view.PickerScrollView;
import jin.example.migj.view.Pickers;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment for the repair form; it also serves as the click listener for its rows and as the
 * callback that receives dates from RollPickerDialog.
 */
public class RepairDeclareFragment extends Fragment implements View.OnClickListener, RollPickerDialog.RollCallBack {

	private MyGridView mCGridview;
	private PhotoGridViewAdapter mAdapter;
	/**
	 * Grid entries; "default" is seeded once and stays last because every image is inserted at
	 * size() - 1, just before it.
	 */
	private ArrayList<String> mImagePathList;
	/**
	 * Request codes for the camera and the photo picker; the crop step uses the literal 4 in
	 * startPhotoZoom and onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int TAKE_PIC = 2;
	/**
	 * Fixed file URI that the camera writes to and that the crop step and case 4 read back from.
	 */
	private Uri imageUri;
	private String mPhotoPath;
	private TextView repair_text, repair_sure;
	private RadioGroup my_radio;
	private RadioButton repair_otherche, repair_waterche, repair_eleche;
	private RollPickerDialog pickerDialog;
	/**
	 * Local file paths of the images to upload; its size sets max_num in pic and must be above
	 * zero for postSure to send.
	 */
	private List<String> mList;
	private EditText repair_edit;
	private final String mPageName = "RepairActivity";
	private ToggleButton mTogBtn;
	private TextView time_text;
	private RelativeLayout mTimeLayout, mDayLayout;
	List<String> listTime = new ArrayList<String>();
	private List<Pickers> mTimeList;
	/**
	 * Last entry scrolled to in whichever picker popup is open; each opener in onClick resets it
	 * to "".
	 */
	private String selectedText = "";
	/**
	 * Sent as is_enter; "1" when the toggle is on, "0" otherwise, starting at "0".
	 */
	private String isCheck = "0";
	private View mView;
	/**
	 * Created once in onCreateView, shown while the submit request runs and dismissed in
	 * onDestroy.
	 */
	private ProgressDialog pd;
	private TextView day_text;
	private String tip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initView looks up every child view on it.
		mView = inflater.inflate(R.layout.fragment_repairdeclare, container, false);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(getActivity(),MobclickAgent.EScenarioType.E_UM_NORMAL);
		/**
		 * 设置应用的最新activity
		 */
		GjApplication.getInstance().addActivity(getActivity());
		// Built only when missing, so a recreated view reuses the same dialog.
		if (pd == null) {
			pd = new ProgressDialog(getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// postRoom fills RoomEntties and getTime fills listTime and mTimeList, all of which are
		// created at field declaration or inside the callback. postRoom touches views only through
		// handler messages, so starting both before initView does not read unset view fields.
		postRoom();
		getTime();
		initView();
		
		return mView;
	}
	
	@Override
	public void onResume() {
		// Starts the named page and session for the MobclickAgent analytics; onPause ends them
		// with the same mPageName.
		super.onResume();
		//友盟统计代码
		// 设置页面启动
		 MobclickAgent.onPageStart(mPageName);
		 MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 设置页面结束
		 MobclickAgent.onPageEnd(mPageName);
		 MobclickAgent.onPause(getActivity());
	}

	private void initView() {
		// Passing this routes the chosen date back to setResaultRoll.
		pickerDialog = new RollPickerDialog(getActivity(), this);
		imageUri = Uri.parse("file:///sdcard/temp.jpg");
		mList = new ArrayList<String>();
		mImagePathList = new ArrayList<String>();
		// With only the "default" entry, the grid starts with just that item; onAddClick below
		// opens the image source popup.
		mImagePathList.add("default");
		mTogBtn = (ToggleButton) mView.findViewById(R.id.binding_frist);
		repair_text = (TextView) mView.findViewById(R.id.repair_text);
		repair_sure = (TextView) mView.findViewById(R.id.repair_sure);
		my_radio = (RadioGroup) mView.findViewById(R.id.my_radio);
		repair_otherche = (RadioButton) mView.findViewById(R.id.repair_otherche);
		repair_waterche = (RadioButton) mView.findViewById(R.id.repair_waterche);
		repair_eleche = (RadioButton) mView.findViewById(R.id.repair_eleche);
		mCGridview = (MyGridView) mView.findViewById(R.id.cGridview);
		repair_edit = (EditText) mView.findViewById(R.id.repair_edit);
		time_text = (TextView)mView.findViewById(R.id.time_text);
		mAdapter = new PhotoGridViewAdapter(getActivity(), mImagePathList);
		mTimeLayout = (RelativeLayout)mView.findViewById(R.id.timeLayout);
		mDayLayout = (RelativeLayout)mView.findViewById(R.id.dayLayout);
		day_text = (TextView)mView.findViewById(R.id.day_text);
		
		mCGridview.setAdapter(mAdapter);
		repair_text.setOnClickListener(this);
		repair_sure.setOnClickListener(this);
		mTimeLayout.setOnClickListener(this);
		mDayLayout.setOnClickListener(this);
		mAdapter.setImageOnClickListener(new PhotoGridViewAdapter.ImageOnClickListener() {

			@Override
			public void onAddClick() {
				// onDestroy reads this flag with a default of true. Because the add button sets it
				// to false, and this file never sets it back to true, opening the popup once makes
				// later onDestroy calls keep the image files.
				SharedPreferencesMgr.setBoolean("isDelete", false);// 修改是的临时图片保存不用删除
				new PopupWindowsImg(getActivity(), mCGridview);
			}
		});

		// repair_waterche maps to "1", repair_eleche to "2" and repair_otherche to "3". repairType
		// stays "" until one is checked, which postSure rejects.
		my_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (repair_otherche.getId() == checkedId) {
					repairType = "3";
				}
				if (repair_eleche.getId() == checkedId) {
					repairType = "2";
				}
				if (repair_waterche.getId() == checkedId) {
					repairType = "1";
				}
			}
		});

		mTogBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isCheck = "1";
						} else {
							isCheck = "0";
						}
					}
				});
	}

	/**
	 * Bottom sheet offering camera, gallery or cancel. The constructor shows it at once, so
	 * creating an instance is all a caller does.
	 */
	public class PopupWindowsImg extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindowsImg(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);

			// Full width and content height, anchored to the bottom of the given parent.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setAnimationStyle(R.style.AnimBottom);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			// Applied after showAtLocation, replacing the BitmapDrawable set above.
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// 设置背景色
			backgroundAlpha(getActivity(), 0.3f);
			// 监听关闭点击
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(getActivity(), 1f);
				}
			});
			Button cameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photoBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// Each choice starts its intent and then dismisses, which also runs the alpha restore.
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});

			photoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pic();
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Suite picker entries, built by initData from RoomEntties; null until the first successful
	 * suite reply.
	 */
	private List<Pickers> list;
	/**
	 * Filled by the postRoom callback, which appends one RoomEntty per suite in the reply.
	 */
	private List<RoomEntty> RoomEntties = new ArrayList<RoomEntty>();
	String repairType ="";
	/**
	 * roomId and mBuilding_id are set to the first suite by initData and replaced by the suite
	 * picker's onSelect; postSure sends them as suites_id and building_id.
	 */
	private String roomId;// 套件ID
	private String mBuilding_id;// 楼号ID

	/**
	 * Runs from handler case 100 only after RoomEntties has entries. It makes the first suite the
	 * default selection, matching the label the handler sets, and gives each Pickers its index i.
	 * onSelect uses that index to read RoomEntties, so for two suites the positions are 0 and 1.
	 */
	private void initData() {
		list = new ArrayList<Pickers>();
		roomId = RoomEntties.get(0).roomIdS;
		mBuilding_id = RoomEntties.get(0).buildingId;

		if (RoomEntties != null) {
			for (int i = 0; i < RoomEntties.size(); i++) {
				list.add(new Pickers(RoomEntties.get(i).buildingName + "——"
						+ RoomEntties.get(i).roomNum, RoomEntties.get(i).roomIdS, i));

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The suite popup opens only once at least one suite has arrived.
		case R.id.repair_text:
			// selectedText is shared by the suite and time pickers. Clearing it before each open makes
			// a confirm without scrolling fall back to the first entry, not to a value left by the
			// other picker.
			selectedText = "";
			if (RoomEntties.size() > 0) {
				new PopupWindows(getActivity(), repair_sure);
			}
			break;
		// Year range runs from the value Util.getTodayYearTime() parses to, plus five, starting at
		// index 0. Months span 1 to 12 with the start index set to the current month minus one, so
		// June gives 5. Days span 1 to 31 starting from Util.getDay(). The chosen date arrives in
		// setResaultRoll.
		case R.id.dayLayout:
			pickerDialog.SetData(
					0,
					"日期选择",
					new int[] {
							Integer.parseInt(Util.getTodayYearTime()),
							Integer.parseInt(Util.getTodayYearTime()) + 5 }, Integer
							.parseInt("0"), new int[] { 1, 12 }, Integer
							.parseInt(Util.getMonth()) - 1, new int[] { 1, 31 },
					Integer.parseInt(Util.getDay()));
			pickerDialog.show();
			break;
		case R.id.timeLayout:
			selectedText = "";
			// Opens only after getTime has loaded at least one slot.
			if (listTime.size() > 0) {
				new PopupWindowsTime(getActivity(), repair_sure);
			}
			break;
		case R.id.repair_sure:
			postSure();
			break;
		}
	}

	/**
	 * 提交报修数据
	 */
	private String mTip;

	/**
	 * Each check shows a toast and stops at the first failure. The suite check passes if either id
	 * is set. The day and time checks compare the label text to the placeholder it holds until
	 * something is picked. The network check comes before the description check, and at least one
	 * image is needed before any request is built.
	 */
	private void postSure() {

		String day = day_text.getText().toString();
		String time = time_text.getText().toString();
		String repair = repair_edit.getText().toString().trim();

		if (TextUtils.isEmpty(roomId) && TextUtils.isEmpty(mBuilding_id)) {
			Toast.makeText(getActivity(), "套间类型不能为空", Toast.LENGTH_LONG).show();
		} else if (repairType.equals("")) {
			Toast.makeText(getActivity(), "请选择报修类型", Toast.LENGTH_LONG).show();
		} else if (day.equals("选择日期")) {
			Toast.makeText(getActivity(), "请选择选择日期", Toast.LENGTH_LONG).show();
		} else if (time.equals("选择时间")) {
			Toast.makeText(getActivity(), "请选择选择时间", Toast.LENGTH_LONG).show();
		} else if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(repair)) {
			Toast.makeText(getActivity(), "内容描述不能为空", Toast.LENGTH_LONG).show();
		} else {
			if (mList.size() > 0) {

				// User id and token come from SharedPreferencesMgr; an empty string is sent when
				// either is missing.
				RequestParams params = new RequestParams();
				params.addFormDataPart("user_id",
						SharedPreferencesMgr.getString("id", ""));
				params.addFormDataPart("type", repairType);
				params.addFormDataPart("details", repair);
				params.addFormDataPart("suites_id", roomId);
				params.addFormDataPart("token",
						SharedPreferencesMgr.getString("token", ""));
				params.addFormDataPart("appointment", day);
				params.addFormDataPart("time_point", time);
				params.addFormDataPart("building_id", mBuilding_id);
				params.addFormDataPart("is_enter", isCheck);

				// Each file gets an indexed field name, so two images become images[0] and
				// images[1].
				for (int i = 0; i < mList.size(); i++) {
					File file = new File(mList.get(i));
					params.addFormDataPart("images["+i+"]", file);
					System.out.println("要上传的图片路径：" + file);
				}

				params.addHeader("Content-Type", "multipart/form-data");
				pd.show();
				
				System.out.println("提交维修数据：" + params);
				// Only onSuccess is handled here. A status of "success" gives message 102 and any
				// other status gives 103, which shows the server's msg saved in mTip. The progress
				// dialog is hidden before either message is sent.
				HttpRequest
						.post("https://admin.rental.example/api/Maintenance/reservation_add", params,
								new JsonHttpRequestCallback() {
									@Override
									protected void onSuccess(JSONObject obj) {
										super.onSuccess(obj);
										Log.i("ShowUserInfoActivity", "上传维修信息: " + obj);
										Message message = new Message();
										// 服务器返回信息
										String status = obj.getString("status");
										mTip = obj.getString("msg");
										if (status.equals("success")) {
											// The uploaded files are the MediaStore copies made in
											// onActivityResult; each is scanned and then deleted,
											// so onDestroy later finds nothing left to remove.
											if (mList.size() > 0) {// 通知相册更新
												for (int i = 0; i < mList.size(); i++) {
													Intent intent = new Intent(
															Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
													File file = new File(
															mList.get(i));
													Uri uri = Uri
															.fromFile(file);
													intent.setData(uri);
													getActivity().sendBroadcast(
															intent);
													// 删除本地文件
													file.delete();
												}
											}
											
											message.what = 102;
											pd.hide();
										} else {
											message.what = 103;
											pd.hide();
										}
										handler.sendMessage(message);
									}
								});
			} else {
				Toast.makeText(getActivity(), "报修图不能为空", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 获取业主套间
	 */
	private void postRoom() {
		// Offline, no request is made, RoomEntties stays empty and tapping the suite row does
		// nothing.
		if (!Network.checkNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", 3000).show();
		} else {
			// Form body built as user_id=...&token=... from the stored values.
			StringBuffer pers = new StringBuffer();
			pers.append("user_id=" + SharedPreferencesMgr.getString("id", ""));
			pers.append("&token=" + SharedPreferencesMgr.getString("token", ""));
			try {
				String URL = "https://app.rental.example/tenant.php/home/Tenant/suite_list";
				System.out.println("获取绑定套间提交数据接口--》" + URL);
				HttpUtils.doPostAsyn(URL, pers.toString(), handler,
						new HttpUtils.CallBack() {
							@Override
							public void onRequestComplete(
									String result) {
								String content = null;
								// The body may be plain JSON or AES-encrypted. A reply that can't
								// be decrypted is dropped, like a failed request.
								if (Constants.isJSONValid3(result)) {
									content = result;
								} else {
									try {
										AESCrypt aesCrypt=new AESCrypt();
									 	content = aesCrypt.decrypt(result);
									} catch (Exception e) {
										e.printStackTrace();
										return;
									}
								}
								System.out.println("已经绑定的套件返回数据--》"+ content);
								// message.what starts at 0. When status is not "success" the
								// message is still sent, but no handler case matches 0, so nothing
								// happens.
								Message message = new Message();
								// This checks the raw reply rather than the decrypted content; an
								// empty raw reply sends no message at all.
								if (!result.equals("")) {
									try {
										org.json.JSONObject jsonObject = new org.json.JSONObject(
												content);
										final String status = jsonObject.optString("status");
										if (status.equals("success")) {
											// The list is read from the key "resulf" as written.
											// If it is missing, message 101 shows the no-data
											// label and toast.
											JSONArray jsonArray = jsonObject.optJSONArray("resulf");
											if (jsonArray != null) {
												message.what = 100;
												for (int i = 0; i < jsonArray
														.length(); i++) {
													org.json.JSONObject jsonObj = jsonArray
															.getJSONObject(i);

													RoomEntty roomEntty = new RoomEntty();
													roomEntty.roomIdS = jsonObj
															.optString("suites_id");
													roomEntty.roomNum = jsonObj
															.optString("suites_number");
													roomEntty.roomMj = jsonObj
															.optString("suites_square");
													roomEntty.roomPeiz = jsonObj
															.optString("suites_configure");
													roomEntty.roomRent = jsonObj
															.optString("suites_rent");
													roomEntty.roomType = jsonObj
															.optString("pressure");

													org.json.JSONObject buildObj = jsonObj
															.optJSONObject("build");
													if (buildObj == null) {// 没有楼盘信息时楼盘字段为空
														// An empty object makes every optString below return
														// "", so the suite is still added with blank
														// building fields.
														buildObj = new org.json.JSONObject();
													}
													roomEntty.buildingId = buildObj
															.optString("building_id");
													roomEntty.buildingNumber = buildObj
															.optString("building_number");
													roomEntty.buildingAddress = buildObj
															.optString("building_address");
													roomEntty.buildingName = buildObj
															.optString("building_name");

													RoomEntties.add(roomEntty);
												}
											} else {
												message.what = 101;
											}
										}
										handler.sendMessage(message);
										System.out.println("返回数据--》"
												+ jsonObject);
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
	 * A no-argument Handler binds to the looper of the thread that creates the fragment. UI
	 * changes from the network callbacks therefore run there, in the order the messages arrive.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 100 means the suite list loaded. The first suite becomes both the label and the
			// default ids.
			case 100: // 设置默认选中
				if (RoomEntties.size() > 0) {
					initData();
					repair_text.setText(RoomEntties.get(0).buildingName + "——"
							+ RoomEntties.get(0).roomNum);
				}
				break;
			case 101:
				repair_text.setText("暂无数据");
				Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_LONG).show();
				break;
			// Code 102 follows a successful submit and closes the host activity.
			case 102:
				getActivity().finish();
				Toast.makeText(getActivity(), "故障申报成功!", Toast.LENGTH_LONG).show();
				break;
			case 103:
				Toast.makeText(getActivity(), mTip, Toast.LENGTH_LONG).show();
				break;
			// Codes 200 and 201 show tip and close the activity; both close, and 200 also
			// dismisses the progress dialog first.
			case 200:
				pd.dismiss();
				Toast.makeText(getActivity(), tip, Toast.LENGTH_LONG).show();
				getActivity().finish();
				break;
			case 201:
				getActivity().finish();
				Toast.makeText(getActivity(), tip, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/**
	 * 套间选则
	 */
	public class PopupWindows extends PopupWindow {
		PickerScrollView pickerscrlllview;

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.picker_layout, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setAnimationStyle(R.style.AnimBottom);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			pickerscrlllview = (PickerScrollView) view
					.findViewById(R.id.pickerscrlllview);

			Button bt_yes = (Button) view.findViewById(R.id.picker_yes);
			Button bt_no = (Button) view.findViewById(R.id.picker_no);
			if (list != null) {
				pickerscrlllview.setData(list);
				// Highlighting entry 0 does not fire onSelect, so selectedText stays "" until the
				// user scrolls.
				pickerscrlllview.setSelected(0);
			}
			pickerscrlllview.setOnSelectListener(pickerListener);
			bt_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Confirming without scrolling leaves selectedText empty, so the first suite is
					// shown. That matches the defaults set in initData.
					repair_text.setText(selectedText);
					if (selectedText.equals("")) {
						repair_text.setText(RoomEntties.get(0).buildingName
								+ "——" + RoomEntties.get(0).roomNum);
					} else {
						repair_text.setText(selectedText);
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
		 * ids change on every scroll, independently of the confirm and cancel buttons. posion
		 * indexes RoomEntties directly, which relies on initData giving entry i the position i.
		 */
		PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				selectedText = pickers.getShowConetnt();// 楼号+套件编号
				posion = pickers.getposion();// 位置
				entty = RoomEntties.get(posion);
				roomId = pickers.getShowId();// sutid
				mBuilding_id = entty.buildingId;// 得到bid
				System.out.println("sutid：" + pickers.getShowId() + "--楼盘套间："+ pickers.getShowConetnt()+ "bid:" + mBuilding_id);
			}
		};
	}

	/**
	 * 预约时间
	 */
	public class PopupWindowsTime extends PopupWindow {
		PickerScrollView pickerscrlllview;

		@SuppressWarnings("deprecation")
		public PopupWindowsTime(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.picker_layout, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setAnimationStyle(R.style.AnimBottom);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			pickerscrlllview = (PickerScrollView) view
					.findViewById(R.id.pickerscrlllview);

			Button bt_yes = (Button) view.findViewById(R.id.picker_yes);
			Button bt_no = (Button) view.findViewById(R.id.picker_no);
			if (mTimeList != null) {
				pickerscrlllview.setData(mTimeList);
				pickerscrlllview.setSelected(0);
			}
			pickerscrlllview.setOnSelectListener(pickerListener);
			bt_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming without scrolling takes the first slot, which is also the entry
					// shown as selected.
					if (selectedText.equals("")) {
						time_text.setText(listTime.get(0));
					} else {
						time_text.setText(selectedText);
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

		PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				// Only the text matters here; the slot entries carry an empty id and position 0.
				selectedText = pickers.getShowConetnt();
			}
		};
	}

	/**
	 * 获取预约时间信息
	 */
	public void getTime() {
		// Unlike postRoom, no network check is made before this request.
		StringBuffer pers = new StringBuffer();
		pers.append("user_id=" + SharedPreferencesMgr.getString("id", ""));
		pers.append("&token="+ SharedPreferencesMgr.getString("token", ""));
		try {
			HttpUtils.doPostAsyn("https://admin.rental.example/api/AppEncryption/reservation_info", pers.toString(),
					handler, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							String content = null;
							// Plain JSON is used as is; anything else is AES-decrypted, and a
							// failed decrypt drops the reply.
							if (Constants.isJSONValid3(result)) {
								content = result;
							} else {
								try {
									AESCrypt aesCrypt=new AESCrypt();
								 	content = aesCrypt.decrypt(result);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							}
							try {
								org.json.JSONObject object = new org.json.JSONObject(
										content);
								// A reply without content throws into the catch: no slots.
								org.json.JSONObject contentObject = object
										.getJSONObject("content");
								// Expects a bracketed list of quoted strings. For example,
								// ["8-10","14-16"] loses its brackets, is split on commas, then
								// each item loses its first and last character, giving 8-10 and
								// 14-16. A space after a comma would leave a stray quote in the
								// result. An empty list ("[]" or no period) gives no slots.
								String period = contentObject.optString("period");
								if (period.length() > 2) {
									String slotList = period.substring(1,
											period.length() - 1);
									String[] slots = slotList.split(",");
									for (int i = 0; i < slots.length; i++) {
										String slot = slots[i];
										String time = slot.substring(1,
												slot.length() - 1);// 得到具体的值
										listTime.add(time);
									}
								}
								// Rebuilt from all of listTime on each reply. listTime itself is
								// only appended to, so slots from earlier replies stay in the
								// list.
								mTimeList = new ArrayList<Pickers>();

								for (int i = 0; i < listTime.size(); i++) {
									// 小时单位时间填充
									mTimeList.add(new Pickers(listTime.get(i), "", 0));
								}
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

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param context
	 * @param bgAlpha
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		// Changes the alpha of the whole activity window and adds FLAG_DIM_BEHIND; the popups call
		// this with 0.3 on open and 1 on dismiss.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	/**
	 * The camera writes its photo to imageUri. A RESULT_OK under TAKE_PICTURE then sends that file
	 * to the crop step.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * max_num is 3 minus the images already attached, so one attached image allows two more. With
	 * three or more attached, no max_num is put and the picker uses its own default.
	 */
	private void pic() {
		Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true);
		intent.putExtra("select_mode", 1);
		if (mList.size() == 0) {
			intent.putExtra("max_num", 3);
		}
		if (mList.size() == 1) {
			intent.putExtra("max_num", 2);
		}
		if (mList.size() == 2) {
			intent.putExtra("max_num", 1);
		}
		startActivityForResult(intent, TAKE_PIC);
	}

	/**
	 * Square 300 by 300 crop under request code 4. Case 4 in onActivityResult reloads the image
	 * from imageUri rather than from the returned data.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 4);
	}

	/**
	 * First the image is encoded as JPEG at quality 100, and again at 50 if that passes 1024 KB.
	 * Those bytes are then decoded with a sample size and handed to compressImage.
	 */
	private Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight, which are
		// used for the sample size below.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1920f;// 这里设置高度为1920f
		float ww = 1080f;// 这里设置宽度为1080f
		// 缩放比，由于是固定比例缩放，只用高或者宽其中一个就可以了
		int be = 1;// 设置默认缩放比例为1
		// Only a landscape image wider than 1080 or a portrait image taller than 1920 is scaled; a
		// square one keeps 1. For example, 4000 by 3000 gives (int)(4000 / 1080) = 3.
		if (w > h && w > ww) {// 宽大于高且超过设定宽度
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 高大于宽且超过设定高度
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 降低图片质量
		// A new stream is needed because the bounds pass already read the first one.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		image = bitmap;
		return compressImage(image);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * 质量压缩
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {
		// Drops JPEG quality in steps of 10 from 100 until the output is at most 800 KB by integer
		// division. 819,200 bytes gives 800 and stops, while 820,224 gives 801 and triggers
		// another pass.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 800) { // 循环判断如果压缩后图片是否大于800kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE: // 标记相机
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom(imageUri);
			}
			if (data != null && data.getData() == null) {
				return;
			}
			break;
		case TAKE_PIC: // 相册
			if (resultCode == Activity.RESULT_OK) {
				// One try covers the whole loop. An exception stops the remaining picks and skips
				// notifyDataSetChanged, while images added before it stay in both lists.
				try {
					ArrayList<String> result = data
							.getStringArrayListExtra("picker_result");
					if (result.size() > 0) {
						for (int i = 0; i < result.size(); i++) {
							Uri pickedUri = Uri.parse("file://" + result.get(i));
							bitmap = comp(BitmapFactory
									.decodeStream(getActivity()
											.getContentResolver()
											.openInputStream(pickedUri)));
							// 获取uri
							Uri savedUri = Uri
									.parse(MediaStore.Images.Media
											.insertImage(
													getActivity()
															.getContentResolver(),
													bitmap, null, null));
							// 通过prcPath获取绝对路径
							String imagePath = FileUtils.getPath(
									getActivity(), savedUri);
							mList.add(imagePath);
							mImagePathList.add(mImagePathList.size() - 1,
									"file://" + imagePath);
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		// Crop result: the same steps as one picked image, but the source is imageUri.
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				try {
					bitmap = comp(BitmapFactory.decodeStream(getActivity()
							.getContentResolver().openInputStream(imageUri)));
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getActivity().getContentResolver(), bitmap, null,
							null));
					mPhotoPath = FileUtils.getPath(getActivity(), uri);
					mList.add(mPhotoPath);
					mImagePathList.add(mImagePathList.size() - 1, "file://"
							+ mPhotoPath);
					mAdapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 接收时间选择设置
	 */
	@Override
	public void setResaultRollString(String select1, String select2,
			String select3) {
	}

	/**
	 * Pads month and day to two digits. For example, month = 3 and day = 7 give
	 * "<year>-03-07".
	 */
	@Override
	public void setResaultRoll(int year, int month, int day) {
		// Any exception is swallowed, which leaves the dialog open and the label unchanged.
		try {
			String monthText = "";
			String dayText = "";
			if (month < 10) {
				monthText = "0" + month;
			} else {
				monthText = month + "";
			}
			if (day < 10) {
				dayText = "0" + day;
			} else {
				dayText = day + "";
			}
			String time = String.valueOf(year) + "-" + monthText + "-" + dayText;
			day_text.setText(time);
			pickerDialog.dismiss();
		} catch (Exception e) {
		}
	}
	/**
	 * posion and entty hold the suite last scrolled to in the suite picker.
	 */
	private int posion;
	/**
	 * Holds the most recent compressed image; it is only used within the onActivityResult branch
	 * that sets it.
	 */
	private Bitmap bitmap;
	private RoomEntty entty = new RoomEntty();
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// pd is always set by onCreateView; dismissing a showing dialog here keeps its window from
		// outliving the activity.
		if (pd.isShowing()) {
			pd.dismiss();
		}

		/**
		 * 保存本地图片不删除,修改时候可以使用
		 */
		boolean isDelete = SharedPreferencesMgr.getBoolean("isDelete", true);
		if (isDelete) {
			if (mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					// 通知相册更新
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File file = new File(mList.get(i));
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					getActivity().sendBroadcast(intent);
					// 删除本地文件
					file.delete();
				}
			}
		}
	}
}

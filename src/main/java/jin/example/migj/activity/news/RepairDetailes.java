/*
 * Shows one repair order named by the maintenance_id intent extra and lets the user reschedule or
 * cancel it. onCreate wires the views, then requests the details. Each of the three POST requests
 * sends the stored id and token, reads the reply as JSON (running AESCrypt first only when the
 * reply is not already valid JSON) and sends a numbered message to handler, which updates the
 * views. The detail callback fills fields that message 100 then reads. The date comes back from
 * RollPickerDialog through setResaultRoll, and the time slot from PopupWindowsTime over the parsed
 * period list.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.FaultPhotoGridViewAdapter;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.timepicker.RollPickerDialog;
import jin.example.migj.timepicker.Util;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.MyGridView;
import jin.example.migj.view.PickerScrollView;
import jin.example.migj.view.Pickers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修详情
 */
public class RepairDetailes extends Activity implements android.view.View.OnClickListener,RollPickerDialog.RollCallBack{
	private TextView mRepairName,mRepairType,mIsCkeckText,mRemarksText,mSaveBtn,mCancleBtn,day_text,time_text;
	private TextView mRepair_text;

	private MyGridView mCGridview;
	private FaultPhotoGridViewAdapter mImgAdapter;
	/**
	 * Last slot the user scrolled to in the time popup. It is empty until a scroll happens, and
	 * this class never resets it between popups.
	 */
	private String selectedTime = "";
	private RelativeLayout mTimeLayout,mDayLayout;
	/**
	 * Full image URLs built from the detail reply. The grid adapter holds this same list object,
	 * so adding URLs and then calling notifyDataSetChanged refreshes the grid.
	 */
	private ArrayList<String> mImagePathList=new ArrayList<String>();
	/**
	 * Time slot strings parsed from the reply's period field. Its size decides whether the time
	 * popup opens, and mTimeList mirrors it as Pickers entries.
	 */
	private List<String> listTime=new ArrayList<String>();
	private List<Pickers> mTimeList;
	private RollPickerDialog pickerDialog;
	private String maintenance_id;
	/**
	 * Filled from the reply's content object with optString, so a missing key leaves an empty
	 * string rather than null.
	 */
	private String time_point,appointment,details,type,building_name,suites_number,keeper_name,is_enter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairdetailes);
		initView();
		getOrderDtailes();
		
	}
	public void initView() {
		// The adapter starts with the still-empty list; the URLs are appended later by
		// getOrderDtailes.
		mImgAdapter=new FaultPhotoGridViewAdapter(this, mImagePathList);
		pickerDialog = new RollPickerDialog(this, this);
		mRepairName=(TextView) findViewById(R.id.repairName);
		mRepair_text=(TextView) findViewById(R.id.repair_text);
		mRepairType=(TextView) findViewById(R.id.repairType);
		mDayLayout=(RelativeLayout) findViewById(R.id.dayLayout);
		mTimeLayout=(RelativeLayout) findViewById(R.id.timeLayout);
		time_text=(TextView) findViewById(R.id.time_text);
		day_text=(TextView) findViewById(R.id.day_text);
		mIsCkeckText=(TextView) findViewById(R.id.isCkeckText);
		mRemarksText=(TextView) findViewById(R.id.remarksText);
		mCGridview=(MyGridView) findViewById(R.id.cGridview);
		mCancleBtn=(TextView) findViewById(R.id.cancleBtn);
		mSaveBtn=(TextView) findViewById(R.id.saveBtn);
		mCGridview.setAdapter(mImgAdapter);
		mTimeLayout.setOnClickListener(this);
		mDayLayout.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		// When the extra is absent, maintenance_id stays null and string concatenation sends the
		// text null as its value in every request.
		if(getIntent().hasExtra("maintenance_id")){
			maintenance_id=getIntent().getStringExtra("maintenance_id");
		}
		mCGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position travels as a string, next to the whole URL list.
				Intent intent = new Intent(RepairDetailes.this, ShowBigPictrues.class);
				intent.putExtra("list", mImagePathList);
				intent.putExtra("position", position + "");
				startActivity(intent);

			}
		});
		
	}
	public void onBack(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dayLayout:
			// Years run from the current year to five years later, starting at index 0. Months run
			// 1 to 12, starting at the current month minus one. Days run 1 to 31, starting at the
			// current day.
			pickerDialog.SetData(0, "日期选择", new int[] {Integer.parseInt(Util.getTodayYearTime()),
		    		Integer.parseInt(Util.getTodayYearTime()) + 5 }, Integer.parseInt("0"),
		            new int[] {1, 12 }, Integer.parseInt(Util.getMonth()) - 1,
		            new int[]{1, 31}, 
		            Integer.parseInt(Util.getDay()));
		    pickerDialog.show();
			break;
		case R.id.timeLayout:
			//绑定弹出框，没有可选时段时不弹出
			if (listTime.size() > 0) {
				new PopupWindowsTime(RepairDetailes.this, mRepairType);
			}
			break;
		case R.id.cancleBtn:
			cancleOrder();
			break;
		case R.id.saveBtn:
			uploadOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the date and time slot exactly as they are shown in day_text and time_text. The result
	 * is reported as message 103 on success or 104 on failure.
	 */
	public void uploadOrder(){
		String pers = "user_id="+
			SharedPreferencesMgr.getString("id", "") + "&token="
			+ SharedPreferencesMgr.getString("token", "")+"&maintenance_id="+maintenance_id
			+ "&time_point="+time_text.getText().toString()+"&appointment="+day_text.getText().toString();
			try {
				HttpUtils.doPostAsyn("https://admin.repair-service.example/api/AppEncryption/reservation_update", pers, handler,
	                        new HttpUtils.CallBack() {
	                            @Override
	                            public void onRequestComplete(String result) {
	                            	String contents = null;
	                            	// 判断上一层接口返回结果是否已经解密，若解密跳过解密执行下一步
	                            	if (Constants.isJSONValid3(result)) {// 判断是否可被解析为json对象
	                            		contents = result;
	                            	} else {// AES解密
	                            		try {
	                            			AESCrypt aesCrypt = new AESCrypt();
	                            			contents = aesCrypt.decrypt(result);
	                            		} catch (Exception e) {
	                            			e.printStackTrace();
	                            			// A reply that can be neither parsed nor decrypted is
	                            			// reported as a failed reschedule.
	                            			handler.sendEmptyMessage(104);
	                            			return;
	                            		}
	                            	}
	                            	JSONObject jsonObject;
	                            	try {
	                            		Message message = new Message();
	                            		jsonObject = new JSONObject(contents);
	                            		// Any status other than success counts as failure,
	                            		// including a missing status, for which optString gives an
	                            		// empty string.
	                            		if(jsonObject.optString("status").equals("success")){
	                            			message.what=103;
	                            		}else{
	                            			message.what=104;		
	                            		}
	                            		handler.sendMessage(message);
	                            			
	                            	} catch (JSONException e) {
	                            		// A reply that is not JSON sends no message, so no toast
	                            		// appears and the screen stays open.
	                            		e.printStackTrace();
	                            	}
	                            }
	                        });
			}catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Follows the same request and decode flow as uploadOrder, but posts to the cancel endpoint
	 * and reports message 101 or 102.
	 */
	public void cancleOrder(){
		String pers = "user_id="+
				SharedPreferencesMgr.getString("id", "") + "&token="
				+ SharedPreferencesMgr.getString("token", "")+"&maintenance_id="+maintenance_id;
				try {
					HttpUtils.doPostAsyn("https://admin.repair-service.example/api/AppEncryption/reservation_cancel", pers, handler,
		                            new HttpUtils.CallBack() {
		                                @Override
		                                public void onRequestComplete(String result) {
		                                	String contents = null;
		                                	// 判断上一层接口返回结果是否已经解密，若解密跳过解密执行下一步
		                                	if (Constants.isJSONValid3(result)) {// 判断是否可被解析为json对象
		                                		contents = result;
		                                	} else {// AES解密
		                                		try {
		                                			AESCrypt aesCrypt = new AESCrypt();
		                                			contents = aesCrypt.decrypt(result);
		                                		} catch (Exception e) {
		                                			e.printStackTrace();
		                                			// A reply that cannot be decoded is shown as a
		                                			// failed cancel.
		                                			handler.sendEmptyMessage(102);
		                                			return;
		                                		}
		                                	}
		                                	JSONObject jsonObject;
		                                	try {
		                                		Message message = new Message();
		                                		jsonObject = new JSONObject(contents);
		                                		if(jsonObject.optString("status").equals("success")){
		                                			message.what=101;										
		                                		}else{
		                                			message.what=102;		
		                                		}
		                                		handler.sendMessage(message);
		                                			
		                                	} catch (JSONException e) {
		                                		// No message is sent here either, so the user sees
		                                		// nothing.
		                                		e.printStackTrace();
		                                	}
		                                }
		                            });
				}catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
	}
	/**
	 * 获取订单详情
	 */
	private void getOrderDtailes() {
		// Loads the order. The parsing below runs inside the callback, and message 100 is sent
		// only after every field, listTime, mTimeList and mImagePathList have been filled.
		String pers = "user_id="+
		SharedPreferencesMgr.getString("id", "") + "&token="
		+ SharedPreferencesMgr.getString("token", "")+"&maintenance_id="+maintenance_id;
		try {
			String url="https://admin.repair-service.example/api/AppEncryption/reservation_deit";
			HttpUtils.doPostAsyn(url, pers, handler,
                        new HttpUtils.CallBack() {
                            @Override
                            public void onRequestComplete(String result) {
                            	String contents = null;
                            	// 判断上一层接口返回结果是否已经解密，若解密跳过解密执行下一步
                            	if (Constants.isJSONValid3(result)) {// 判断是否可被解析为json对象
                            		contents = result;
                            	} else {// AES解密
                            		try {
                            			AESCrypt aesCrypt = new AESCrypt();
                            			contents = aesCrypt.decrypt(result);
                            		} catch (Exception e) {
                            			e.printStackTrace();
                            			// Unlike the other two requests, a decryption failure here
                            			// returns silently, and the views keep their layout
                            			// defaults.
                            			return;
                            		}
                            	}
                            	JSONObject jsonObject;
                            	try {
                            		Message message = new Message();
                            		jsonObject = new JSONObject(contents);
                            		// 没有content（如出错的回复）时抛JSONException，详情不显示
                            		JSONObject obj = jsonObject.getJSONObject("content");
                            			time_point=obj.optString("time_point");
                            			type=obj.optString("type");
                            			appointment=obj.optString("appointment");
                            			details=obj.optString("details");
                            			suites_number=obj.optString("suites_number");
                            			building_name=obj.optString("building_name");
                            			keeper_name=obj.optString("keeper_name");
                            			is_enter=obj.optString("is_enter");
                            			// period is read as one string, not as a JSON array, so it
                            			// is taken apart by hand below.
                            			String period=obj.optString("period");
                            			// 去掉首尾括号后按逗号拆分，每项再去掉首尾引号；空列表"[]"或没有period时没有时段
                            			if(period.length()>2){
                            				// For example, the string ["08:00","09:00"] becomes
                            				// "08:00","09:00" after the brackets are cut, then
                            				// splits into "08:00" and "09:00", and each item loses
                            				// its first and last characters to give 08:00 and
                            				// 09:00.
                            				String inner=period.substring(1, period.length()-1);
                            				String[] slots=inner.split(",");
                            				for(int i=0;i<slots.length;i++){
                            					String item=slots[i];
                            					String time=item.substring(1, item.length()-1);
                            					listTime.add(time);
                            				}
                            			}
                            			// Rebuilt from all of listTime so the popup's scroll view
                            			// gets one Pickers entry per slot.
                            			mTimeList = new ArrayList<Pickers>();
                            			for(int i=0;i<listTime.size();i++){
                            				mTimeList.add(new Pickers(listTime.get(i),"",0));
                            			}
                            			String http_host=obj.optString("http_host");
                            			JSONArray images_url=obj.optJSONArray("image_url");
                            			for(int i=0;i<images_url.length();i++){
                            				JSONObject imgObj=images_url.optJSONObject(i);
                            				String image_url=imgObj.optString("image_url");
                            				// Every occurrence of the string resource fsd is
                            				// turned into a slash before http_host is prefixed.
                            				String imagePath=image_url.replace(getResources().getString(R.string.fsd), "/");
                            				mImagePathList.add(http_host+imagePath);
                            				System.out.println("维修图："+http_host+imagePath);
                            			}
                            			message.what=100;
                            			handler.sendMessage(message);		
                            	} catch (JSONException e) {
                            		e.printStackTrace();
                            	}
                            }
                        });
		}catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Applies request results. Code 100 shows the details, 101 and 102 report a cancel, and 103
	 * and 104 report a reschedule.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				mRepair_text.setText(building_name+suites_number+"");
				// optString returns the text null for a JSON null, which here means no keeper has
				// been assigned yet.
				if (keeper_name.equals("null")) {
					mRepairName.setText("待指派");
				}else {
					mRepairName.setText(keeper_name);
				}
				// Only codes 1 to 3 are mapped; any other value leaves the layout's text in place.
				if (type.equals("1")) {
					mRepairType.setText("水电");
				}
				if (type.equals("2")) {
					mRepairType.setText("网络");
				}
				if (type.equals("3")) {
					mRepairType.setText("其他");
				}
				// Only 0 and 1 are mapped; any other value leaves the text unchanged.
				if (is_enter.equals("0")) {
					mIsCkeckText.setText("否");
				}
				if (is_enter.equals("1")) {
					mIsCkeckText.setText("是");
				}
				time_text.setText(time_point);
				day_text.setText(appointment);
				mRemarksText.setText(details);
				mImgAdapter.notifyDataSetChanged();
				break;
			case 101:
				Toast.makeText(RepairDetailes.this, "取消订单成功", Toast.LENGTH_SHORT).show();
				// Stores true under isCancleRepairSuccess before closing the screen.
				SharedPreferencesMgr.setBoolean("isCancleRepairSuccess", true);
				finish();
				break;
			case 102:
				Toast.makeText(RepairDetailes.this, "取消订单失败", Toast.LENGTH_SHORT).show();
				break;
			case 103:
				// A successful reschedule sets the same preference flag as a successful cancel.
				SharedPreferencesMgr.setBoolean("isCancleRepairSuccess", true);
				Toast.makeText(RepairDetailes.this, "修改预约时间成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 104:
				Toast.makeText(RepairDetailes.this, "修改预约时间失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public void setResaultRoll(int year, int month, int day) {
		try {
			String monthText = month + "";
			if (month < 10) {
				monthText = "0" + month;
			}
			String dayText = day + "";
			if (day < 10) {
				dayText = "0" + day;
			}
			String time = String.valueOf(year)
					+ "-" + monthText
					+ "-" + dayText;
			day_text.setText(time);
			pickerDialog.dismiss();
		} catch (Exception e) {

		}
	
	}
	@Override
	public void setResaultRollString(String select1, String select2, String select3) {
		
	}
	
	/**
	 * Bottom popup for choosing a time slot. Building it also shows it, and confirming writes the
	 * choice into time_text.
	 */
	public class PopupWindowsTime extends PopupWindow{
		PickerScrollView pickerscrlllview; 
		
		PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {
			
			@Override
			public void onSelect(Pickers pickers) {
				selectedTime=pickers.getShowConetnt();
			}
		};
		public PopupWindowsTime(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.picker_layout, null);

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that the focusable popup can be dismissed by
			// touching outside it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setAnimationStyle(R.style.AnimBottom);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			
			pickerscrlllview = (PickerScrollView) view.findViewById(R.id.pickerscrlllview);
			Button bt_yes = (Button) view.findViewById(R.id.picker_yes);
			Button bt_no = (Button) view.findViewById(R.id.picker_no);
			// mTimeList is null until a detail reply has been parsed, so the scroll view is only
			// filled after that.
			if(mTimeList!=null){
				pickerscrlllview.setData(mTimeList);
				pickerscrlllview.setSelected(0);
			}
			pickerscrlllview.setOnSelectListener(pickerListener);
			bt_yes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					time_text.setText(selectedTime);
					// If the user confirms without scrolling, the first slot is used. listTime is
					// not empty here, because onClick opens the popup only when it has entries.
					if (selectedTime.equals("")) {
						time_text.setText(listTime.get(0));
					}else {
						time_text.setText(selectedTime);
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
	}
}

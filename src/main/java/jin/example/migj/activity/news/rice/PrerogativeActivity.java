/*
 * Menu screen whose rows open InstructionsActivity, RiceActivity, OrderingActivity,
 * DinnerUnActivity or UnRecordActivity, and whose QR image shows a QRCodePopupWindow. Showing the
 * popup dims the activity window to 0.7 alpha. The popup's dismiss listener, set once in initView,
 * restores full alpha, so the dimming and its undo stay paired however the popup closes.
 */
package jin.example.migj.activity.news.rice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jin.example.migj.R;
import jin.example.migj.popupwindow.QRCodePopupWindow;

/**
 * 餐管家 权限界面
 */
public class PrerogativeActivity extends Activity implements View.OnClickListener {
	private TextView mInstructionsText;
	private RelativeLayout mDinnerButlerLayout;
	private RelativeLayout mOrderingLayout;
	private RelativeLayout mDinnerUnsubscribeLayout;
	private RelativeLayout mUnsubscribeRecordLayout;
	private ImageView mQrcodeImg;
	/**
	 * Created once in initView and reused for every QR tap, so the dismiss listener set there
	 * covers every showing.
	 */
	private QRCodePopupWindow mQRCodePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prerogative);
		initView();
	}

	private void initView() {
		mInstructionsText = (TextView) findViewById(R.id.instructionsText);
		mDinnerButlerLayout = (RelativeLayout) findViewById(R.id.dinnerButlerLayout);
		mOrderingLayout = (RelativeLayout) findViewById(R.id.orderingLayout);
		mDinnerUnsubscribeLayout = (RelativeLayout) findViewById(R.id.dinnerUnsubscribeLayout);
		mUnsubscribeRecordLayout = (RelativeLayout) findViewById(R.id.unsubscribeRecordLayout);
		mQrcodeImg = (ImageView) findViewById(R.id.qrcodeImg);
		mInstructionsText.setOnClickListener(this);
		mDinnerButlerLayout.setOnClickListener(this);
		mOrderingLayout.setOnClickListener(this);
		mDinnerUnsubscribeLayout.setOnClickListener(this);
		mUnsubscribeRecordLayout.setOnClickListener(this);
		mQrcodeImg.setOnClickListener(this);
		mQRCodePopupWindow = new QRCodePopupWindow(this,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				}
			}

		});
		// Undoes the dimming applied in onClick; without it the activity would stay at 0.7 alpha
		// after the popup closes.
		mQRCodePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.instructionsText:
			Intent iIntent = new Intent(this, InstructionsActivity.class);
			startActivity(iIntent);
			break;
		case R.id.dinnerButlerLayout:
			// The dinnerButler row opens RiceActivity, not DinnerButlerActivity.
			Intent dIntent = new Intent(this, RiceActivity.class);
			startActivity(dIntent);
			break;
		case R.id.orderingLayout:
			Intent oIntent = new Intent(this, OrderingActivity.class);
			startActivity(oIntent);
			break;
		case R.id.dinnerUnsubscribeLayout:
			Intent uIntent = new Intent(this, DinnerUnActivity.class);
			startActivity(uIntent);
			break;
		case R.id.unsubscribeRecordLayout:
			Intent rIntent = new Intent(this, UnRecordActivity.class);
			startActivity(rIntent);
			break;
		case R.id.qrcodeImg:
			// Shown centred in the window; the tapped view only supplies the window to attach to,
			// and the offsets are zero.
			mQRCodePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window is dimmed only after the popup is shown, and setAttributes is what
			// applies the changed alpha.
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
			break;
		}
	}
}

/*
 * Hosts two repair screens as fragments in one container, switched by two tab layouts, plus a text
 * that opens the maintenance records activity. initView adds only the first fragment. onClick adds
 * the second the first time its tab is picked, and after that only hides and shows the two,
 * tracking the visible one in currentTabIndex. Leaving through the back key or onBack sets the
 * shared preference flag "isDelete" to true.
 */
package jin.example.migj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jin.example.migj.R;
import jin.example.migj.activity.news.fragment.RepairDeclareFragment;
import jin.example.migj.activity.news.fragment.RepairOrderFragment;
import jin.example.migj.http.SharedPreferencesMgr;

public class RepairActivity extends FragmentActivity implements
		View.OnClickListener {
	private LinearLayout mTabs[];
	private Fragment[] fragments;
	//我要报修
	private TextView mDeclareText;

	private View mDeclareView;
	//维修订单
	private TextView mOrderText;

	private View mOrderView;

	//维修记录
	private TextView mRecordText;

	private RepairDeclareFragment mRepairDeclareFragment;
	private RepairOrderFragment mRepairOrderFragment;
	
	private int currentTabIndex;
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		initView();
	}
	private void initView() {
		// 初始化Tab的页面，只需要在OnClick的里面动态改变相应的内容
		mTabs = new LinearLayout[4];
		mTabs[0] = (LinearLayout) findViewById(R.id.declareLayout);
		mTabs[1] = (LinearLayout) findViewById(R.id.orderLayout);

		
		mDeclareText = (TextView) findViewById(R.id.declareText);
		mOrderText = (TextView) findViewById(R.id.orderText);

		mTabs[0].setOnClickListener(this);
		mTabs[1].setOnClickListener(this);
	
		mDeclareView = findViewById(R.id.declareView);
		mOrderView = findViewById(R.id.orderView);
		
		mRecordText=(TextView) findViewById(R.id.recordText);
		
		//我要报修
		mRepairDeclareFragment = new RepairDeclareFragment();
		//维修订单
		mRepairOrderFragment = new RepairOrderFragment();
		//维修记录
		mRecordText.setOnClickListener(this);
		


		// A fragment's index in this array equals the tab index that onClick assigns.
		fragments = new Fragment[] {mRepairDeclareFragment,mRepairOrderFragment
		};
		// 添加显示第一个fragment
		mTabs[0].setSelected(true);
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_containerfault, mRepairDeclareFragment)
				.show(mRepairDeclareFragment).commit();
		// Must match the fragment added above, because onClick hides fragments[currentTabIndex]
		// when switching.
		currentTabIndex=0;
		mDeclareText.setTextColor(getResources().getColor(
				R.color.text_black1));
		mOrderText.setTextColor(getResources().getColor(
				R.color.gray4));

	}
	public void onBack(View v){
		SharedPreferencesMgr.setBoolean("isDelete", true);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// 按下的如果是BACK
		if (keyCode == KeyEvent.KEYCODE_BACK  ) {
			SharedPreferencesMgr.setBoolean("isDelete", true);
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.declareLayout:
			index = 0;
			mDeclareView.setVisibility(View.VISIBLE);
			mOrderView.setVisibility(View.GONE);
			mDeclareText.setTextColor(getResources().getColor(
					R.color.text_black1));
			mOrderText.setTextColor(getResources().getColor(
					R.color.text_black2));
			break;
		case R.id.orderLayout:
			index = 1;
			mDeclareView.setVisibility(View.GONE);
			mOrderView.setVisibility(View.VISIBLE);
			mDeclareText.setTextColor(getResources().getColor(
					R.color.text_black2));
			mOrderText.setTextColor(getResources().getColor(
					R.color.text_black1));
			// Clears the stored "isCancleRepairSuccess" flag each time the order tab is chosen.
			SharedPreferencesMgr.setBoolean("isCancleRepairSuccess", false);
			break;
		// The records text leaves index unchanged. For example, with tab 1 shown, index stays 1,
		// no transaction runs and only the new activity starts.
		case R.id.recordText:
			startActivity(new Intent(this, MaintenanceActivity.class));
			break;
		default:
			break;
		}
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// The order fragment is added here on its first selection; later switches only hide
			// and show it.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_containerfault, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// The old tab is deselected before the new one is selected, so when both are the same tab
		// it still ends up selected.
		mTabs[currentTabIndex].setSelected(false);
		// mTabs中当前选在的设为选中
		mTabs[index].setSelected(true);
		currentTabIndex = index;

	}
}

/*
 * Hosts the meal service's three tabs in one container: the menu tab is added and shown at start,
 * and a tab click hides the current fragment and shows the chosen one. Tab views and fragments sit
 * in parallel arrays, so index i picks both a button and its fragment, and currentTabIndex records
 * which is shown. The prerogative button opens another screen without changing tabs.
 */
package jin.example.migj.activity.news.rice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import jin.example.migj.R;
import jin.example.migj.activity.news.fragment.AddressFragment;
import jin.example.migj.activity.news.fragment.MenuFragment;
import jin.example.migj.activity.news.fragment.OrderFragment;

/**
 * 送餐管家: three tabs sharing one container, 0 menu, 1 my orders, 2 addresses. mTabs[i]
 * belongs to fragments[i].
 */
public class RiceActivity extends FragmentActivity implements View.OnClickListener {
	private View[] mTabs;
	private Fragment[] fragments;
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rice);
		// The order here must match the fragments array below and the indexes chosen in onClick.
		mTabs = new View[] { findViewById(R.id.menu_btn), findViewById(R.id.order_btn),
				findViewById(R.id.address_btn) };
		fragments = new Fragment[] { new MenuFragment(), new OrderFragment(),
				new AddressFragment() };
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.prerogative).setOnClickListener(this);
		// 添加显示第一个fragment
		mTabs[0].setSelected(true);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.myFramelayout, fragments[0]).show(fragments[0]).commit();
		currentTabIndex = 0;
	}

	/**
	 * Tabs are hidden rather than removed, so each keeps its list; one is added the first time
	 * it is shown.
	 */
	@Override
	public void onClick(View v) {
		// Starting from the current tab means a click that isn't a tab, such as the prerogative
		// button, leaves index unchanged and skips the switch.
		int index = currentTabIndex;
		switch (v.getId()) {
		case R.id.menu_btn:
			index = 0;
			break;
		case R.id.order_btn:
			index = 1;
			break;
		case R.id.address_btn:
			index = 2;
			break;
		case R.id.prerogative:
			startActivity(new Intent(this, PrerogativeActivity.class));
			break;
		default:
			break;
		}
		// Clicking the tab already shown does nothing, so no empty transaction is committed.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.myFramelayout, fragments[index]);
			}
			trx.show(fragments[index]).commit();
			// The selected state moves with the fragment, so only one tab view looks selected.
			mTabs[currentTabIndex].setSelected(false);
			mTabs[index].setSelected(true);
			currentTabIndex = index;
		}
	}

	public void onBack(View view) {
		finish();
	}
}

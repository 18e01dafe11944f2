/*
 * Hosts four tabs over a ViewPager whose pages are FoundFragment1 to FoundFragment4, with a cursor
 * image under the four labels. Tapping a label moves the pager. Paging fires
 * MyOnPageChangeListener, which slides the cursor during a scroll and colors the selected label
 * red. initTabLineWidth fills screenWidth, which the cursor math divides into quarters, and
 * currIndex carries the last selected page between listener calls. The release label opens
 * ReleaseActivity.
 */
package jin.example.migj.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.MainActivity;
import jin.example.migj.activity.ReleaseActivity;
import jin.example.migj.adapter.MyFragmentAdapter;

public class FoundFragment extends Fragment {

	private ViewPager viewPage;
	private TextView t1, t2, t3, t4;
	private List<View> viewList = new ArrayList<View>();// tab界面集合
	private List<Fragment> frageList = new ArrayList<Fragment>();// fragment集合
	private MyFragmentAdapter mAdapter;
	private ImageView cursor1;
	private TextView release;
	/**
	 * The last selected page; onPageScrolled measures the cursor's movement from this page's
	 * quarter.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int screenWidth;// 屏幕宽度

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_found, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		release = (TextView) getView().findViewById(R.id.release);
		viewPage = (ViewPager) getView().findViewById(R.id.pager);
		cursor1 = (ImageView) getView().findViewById(R.id.cursor1);
		t1 = (TextView) getView().findViewById(R.id.text1);
		t2 = (TextView) getView().findViewById(R.id.text2);
		t3 = (TextView) getView().findViewById(R.id.text3);
		t4 = (TextView) getView().findViewById(R.id.text4);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));

		View view1 = View.inflate(getActivity(), R.layout.found_adapter1, null);
		View view2 = View.inflate(getActivity(), R.layout.found_adapter1, null);
		View view3 = View.inflate(getActivity(), R.layout.found_adapter1, null);
		View view4 = View.inflate(getActivity(), R.layout.found_adapter1, null);

		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);

		frageList.add(new FoundFragment1());
		frageList.add(new FoundFragment2());
		frageList.add(new FoundFragment3());
		frageList.add(new FoundFragment4());

		// The child pages are handed to the adapter with the activity's fragment manager, not
		// getChildFragmentManager.
		mAdapter = new MyFragmentAdapter(getActivity().getSupportFragmentManager(), frageList);
		viewPage.setAdapter(mAdapter);
		viewPage.setCurrentItem(0);
		viewPage.setOnPageChangeListener(new MyOnPageChangeListener());

		initTabLineWidth();
		release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ReleaseActivity.class));
				// Clears MainActivity's static isOther flag right after starting ReleaseActivity.
				MainActivity.isOther = false;
			}
		});

	}

	/**
	 * 初始化头标
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor1.getLayoutParams();
		// Each of the four tabs gets a quarter of the screen; a 1080 px wide screen gives a 270 px
		// cursor.
		lp.width = screenWidth / 4;
		cursor1.setLayoutParams(lp);
	}

	/**
	 * 重置颜色
	 */
	private void resetTextView() {
		t1.setTextColor(getResources().getColor(R.color.texth));
		t2.setTextColor(getResources().getColor(R.color.texth));
		t3.setTextColor(getResources().getColor(R.color.texth));
		t4.setTextColor(getResources().getColor(R.color.texth));
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Fixed page index per label, set at construction: 0 to 3 for t1 to t4.
		 */
		private int index = 0;



		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Only moves the pager; the cursor and label colors follow through the page-change
			// listener.
			viewPage.setCurrentItem(index);
		}
	}



	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// Each branch pairs currIndex with the left visible position. When they are equal, the
			// drag goes toward the next page and the margin grows from currIndex's quarter. When
			// position is one less, the drag goes back and the margin shrinks. Example at 1080 px:
			// currIndex 1, position 0, offset 0.75 gives -(0.25 × 270) + 270 = 202. Other pairs,
			// such as 3 and 3, leave the margin as it was.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor1.getLayoutParams();
			if (currIndex == 0 && position == 0) {

				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currIndex * (screenWidth / 4));

			} else if (currIndex == 1 && position == 0) {

				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currIndex * (screenWidth / 4));

			} else if (currIndex == 1 && position == 1) {

				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currIndex * (screenWidth / 4));

			} else if (currIndex == 2 && position == 1) {

				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currIndex * (screenWidth / 4));

			} else if (currIndex == 2 && position == 2) {

				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currIndex * (screenWidth / 4));
			} else if (currIndex == 3 && position == 2) {

				lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currIndex * (screenWidth / 4));

			}
			cursor1.setLayoutParams(lp);

		}

		public void onPageSelected(int position) {
			// All four labels are reset first, so only the selected one stays red.
			resetTextView();
			switch (position) {
			case 0:
				t1.setTextColor(Color.RED);
				break;
			case 1:
				t2.setTextColor(Color.RED);

				break;
			case 2:
				t3.setTextColor(Color.RED);

				break;
			case 3:
				t4.setTextColor(Color.RED);

				break;
			}
			// Updated after coloring, so the next scroll measures from the newly selected page.
			currIndex = position;

		}

	}

}

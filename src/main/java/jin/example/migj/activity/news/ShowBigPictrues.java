/*
 * Shows a swipeable full-screen pager of images. onCreate reads the image URL list and a start
 * index from the launching intent, then initViewPager attaches an adapter that builds one
 * PictrueFragment per URL and jumps to that index. Both extras must be read before initViewPager
 * runs.
 */
package jin.example.migj.activity.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.news.fragment.PictrueFragment;
import jin.example.migj.util.HackyViewPager;

public class ShowBigPictrues extends FragmentActivity {

	private ViewPagerAdapter adapter;
	private HackyViewPager viewPager;
	private List<String> mList;
	private String mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pictrue);

		if (getIntent().hasExtra("list")) {
			mList = (List<String>) getIntent().getSerializableExtra("list");
		}
		if (getIntent().hasExtra("position")) {
			mPosition = getIntent().getStringExtra("position");
		}
		initViewPager();

	}

	private void initViewPager() {
		viewPager = (HackyViewPager) findViewById(R.id.viewPager_show_bigPic);

		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// The start index arrives as a string, so "2" selects the third URL; a missing or
		// non-numeric "position" extra makes parseInt throw.
		int position = Integer.parseInt(mPosition);
		viewPager.setCurrentItem(position);

	}

	private class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// mList must already hold the "list" extra; each page's URL is looked up by its pager
			// index.
			String imageUrl = mList.get(position);
			return new PictrueFragment(imageUrl);

		}

		@Override
		public int getCount() {
			return mList.size();
		}

	}

	public void onBack(View view) {
		finish();
	}
}

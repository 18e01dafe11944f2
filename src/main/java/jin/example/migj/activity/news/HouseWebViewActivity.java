package jin.example.migj.activity.news;

/**
 * A house from the listing tab (HousFragment), opened from its link in the "url" extra, with the
 * back and share bar of activity_webview1.
 */
public class HouseWebViewActivity extends BaseWebViewActivity1 {

	@Override
	public void loadData() {
		mTitle.setText("房源详情");
		mWebview.loadUrl(getIntent().getStringExtra("url"));
	}

}

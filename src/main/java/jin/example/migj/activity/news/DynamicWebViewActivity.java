package jin.example.migj.activity.news;

/**
 * An activity from the activities tab (DynamicFrament), opened from its link in the "url" extra,
 * with the back and share bar of activity_webview2.
 */
public class DynamicWebViewActivity extends BaseWebViewActivity2 {

	@Override
	public void loadData() {
		mTitle.setText("活动详情");
		mWebview.loadUrl(getIntent().getStringExtra("url"));
	}

}

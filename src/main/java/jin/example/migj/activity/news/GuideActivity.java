/*
 * Shows the new-user guide by loading the URL saved under novice into the inherited web view.
 */
package jin.example.migj.activity.news;

import jin.example.migj.http.SharedPreferencesMgr;

public class GuideActivity extends BaseWebViewActivity {

	@Override
	public void loadData() {
		
		mTitle.setText("新手引导");
		String url = SharedPreferencesMgr.getString("novice", "");
		mWebview.loadUrl(url);
		
	}

}

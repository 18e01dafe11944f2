/*
 * Runs a card payment in a WebView and closes when the payment site reaches the callback page. The
 * payment fields arrive as a NongPayEntty extra, are wrapped in an XML document and loaded as a
 * query parameter together with a token. Reaching the callback page, or backing out of the first
 * page, finishes the activity and sets a static patStatus flag on BillPayWaterActivity when the
 * "sty" extra is "2", or on BillPayActivity for any other value. The progress dialog stays up
 * until a page finishes loading.
 */
package jin.example.migj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import jin.example.migj.R;
import jin.example.migj.entty.NongPayEntty;

/**
 * 农商行支付页面
 */
public class PayNongActivity extends Activity {

	private WebView web;
	private LinearLayout pay_nong_back;
	/**
	 * Selects which bill screen's patStatus is set on exit; "2" chooses BillPayWaterActivity.
	 */
	private String sty;
	String status;
	private NongPayEntty nongPayentty = new NongPayEntty();
	
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_nong);
		web = (WebView) findViewById(R.id.web);
		pay_nong_back = (LinearLayout) findViewById(R.id.pay_nong_back);
		Intent intent = getIntent();
		sty = intent.getStringExtra("sty");
		// Replaces the empty entity from the field initializer with the one sent by the caller.
		nongPayentty = (NongPayEntty) intent.getSerializableExtra("nongPayentty");
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// Dismissed in onPageFinished, so it covers the initial load of the payment page.
		pd.show();
		
		pay_nong_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks back through the WebView history first; only with no history left does it
				// close and set the flag.
				if(web.canGoBack()){  
		            web.goBack();
		          }else{ 
		        	  finish();
		        	  if(sty.equals("2")){
		        		  BillPayWaterActivity.patStatus = true;
		        	  }else{
		        		  BillPayActivity.patStatus = true;
		        	  }
		          } 
			}
		});
		initData();
	}

	@SuppressLint("NewApi")
	private void initData() {
		
		System.out.println("接收到的我的数据测试--》" + nongPayentty.idCardNum);
		
		// A literal '+' in a query string is read as a space, so each one is encoded as %2B to
		// keep the signature intact.
		String signature = nongPayentty.signature.replaceAll("\\+", "%2B");
		

		// Field values are concatenated into the tags as they are, with no XML escaping, in this
		// fixed tag order ending with the signature.
		String postdata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<epay>" + "<acctNo>"
				+ nongPayentty.acctNo + "</acctNo>"
				 + "<currencyType>"
				+ nongPayentty.currencyType + "</currencyType>"
				 + "<custmerIP>"
				+ nongPayentty.custmerIP + "</custmerIP>" +
				"<encode>" 
				+ nongPayentty.encode + "</encode>"
				+ "<frontNotifyUrl>" 
				+ nongPayentty.frontNotifyUrl + "</frontNotifyUrl>"
				+ "<locale>" 
				+ nongPayentty.locale + "</locale>"
				+ "<merNo>" 
				+ nongPayentty.merNo + "</merNo>"
				+ "<notifyUrl>" 
				+ nongPayentty.notifyUrl + "</notifyUrl>"
				+ "<orderAmt>" 
				+ nongPayentty.orderAmt + "</orderAmt>"
				+ "<orderDesc>" 
				+ nongPayentty.orderDesc + "</orderDesc>"
				+ "<orderNo>" 
				+ nongPayentty.orderNo + "</orderNo>"
				+ "<orderTime>" 
				+ nongPayentty.orderTime + "</orderTime>" 
				+ "<orderTimeOut>" 
				+ nongPayentty.orderTimeOut + "</orderTimeOut>" 
				+ "<signType>" 
				+ nongPayentty.signType + "</signType>"
				+ "<subMerNo>" 
				+ nongPayentty.subMerNo + "</subMerNo>"
				+ "<name>" 
				+ nongPayentty.name + "</name>"
				+ "<idCardNum>" 
				+ nongPayentty.idCardNum + "</idCardNum>"
				+ "<subMerType>" 
				+ nongPayentty.subMerType + "</subMerType>"
				+ "<transType>" 
				+ nongPayentty.transType + "</transType>"
				+ "<version>" 
				+ nongPayentty.version + "</version>"
				+ "<signature>" 
				+ signature + "</signature>"
				+ "</epay>";
		System.out.println("数据测试==》https://pay.grcbank.com/EpayOnline/wapGrcGECardPay");
    	 // The XML goes in the dom parameter and the entity's token in tokenid.
    	 web.loadUrl("https://pay.grcbank.com/EpayOnline/wapGrcGECardPay?dom="+  postdata  + "&tokenid=" + nongPayentty.tonkid);
		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("支付执行的数据H5页面--》" + url);
				// 监测url  如果url 地址等于回调的地址则关闭页面
				 if(url.equals("https://app.rental-portal.example/rural_bank/finish.php")){
					 finish();
					 if(sty.equals("2")){
	            		  BillPayWaterActivity.patStatus = true;
	            	  }else{
	            		  BillPayActivity.patStatus = true;
	            	  }
					
				}else{
					 // Returning true with this explicit load keeps every navigation inside this
					 // WebView rather than passing it to another app.
					 web.loadUrl(url);
					 System.out.println("支付完成之后url监测--》" + url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page load; only the first matters, since the dialog is not
				// shown again.
				pd.dismiss();
			}

		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key behaves like the back button: history first, then finish and set the flag;
		// other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (web.canGoBack()) {
				web.goBack();
			} else {
				finish();
				if(sty.equals("2")){
         		  BillPayWaterActivity.patStatus = true;
         	  }else{
         		  BillPayActivity.patStatus = true;
         	  }
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}

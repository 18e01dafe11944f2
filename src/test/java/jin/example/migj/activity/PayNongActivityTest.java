/*
 * Checks that the bank payment screen builds its form URL from a NongPayEntty and closes on the
 * finish page. Every public field is filled with a recognisable value. The test then asserts the
 * XML document embedded in the loaded URL and the tokenid parameter. Finally it feeds the finish
 * URL to the WebViewClient and checks that the activity finishes and sets the static payment flag.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import jin.example.migj.R;
import jin.example.migj.entty.NongPayEntty;

@RunWith(RobolectricTestRunner.class)
public class PayNongActivityTest {

	@Test
	public void loadsTheBanksPayFormAndClosesOnTheFinishPage() throws Exception {
		NongPayEntty pay = new NongPayEntty();
		// Each field gets its own name plus "1", so acctNo becomes acctNo1 and its position in the
		// XML can be asserted.
		for (Field f : NongPayEntty.class.getFields()) {
			f.set(pay, f.getName() + "1");
		}
		// The signature contains '+', '/' and '='. In the expected URL only '+' appears
		// percent-encoded, as %2B, while '/' and '=' stay literal.
		pay.signature = "MEUCIQ+k/0==";
		Activity a = Robolectric.buildActivity(PayNongActivity.class, new Intent().putExtra("nongPayentty", pay).putExtra("sty", "2")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://pay.grcbank.com/EpayOnline/wapGrcGECardPay?dom=<?xml version=\"1.0\" encoding=\"UTF-8\"?><epay><acctNo>acctNo1</acctNo>"));
		assertTrue(url, url.contains("<orderAmt>orderAmt1</orderAmt><orderDesc>orderDesc1</orderDesc><orderNo>orderNo1</orderNo>"));
		// The tokenid parameter carries the value of the field named tonkid.
		assertTrue(url, url.endsWith("<signature>MEUCIQ%2Bk/0==</signature></epay>&tokenid=tonkid1"));

		// Calls the client directly with the finish URL, as a page redirect would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.rental-portal.example/rural_bank/finish.php");
		assertTrue(a.isFinishing());
		// The result is reported through a static flag on BillPayWaterActivity, not through an
		// activity result.
		assertTrue(BillPayWaterActivity.patStatus);
	}
}

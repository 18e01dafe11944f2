/*
 * Robolectric test of the account web screen. It checks which bank page each type extra opens,
 * with the pers query appended, and then drives the page's camera links. Each zxbank takePhoto
 * link is passed to the WebViewClient, and the camera activity it asks for is built with its
 * result fed back, while the page must stay where it was. Finally, a returned img_path makes the
 * page load a javascript call that carries the file's bytes in Base64.
 */
package jin.example.migj.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import jin.example.migj.Idle;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class AccountWebActivityTest {
	private static final String BANK = "https://direct.grcbank.com/i2dbank-portal4h/";
	private static final String PERS = "thirdCor=RENTAL01&encryptParameter=ar%2BN3o%3D%3D&userType=1";

	private static WebView open(String type) {
		Activity a = Robolectric.buildActivity(AccountWebActivity.class, new Intent().putExtra("pers", PERS).putExtra("type", type)).setup().get();
		return (WebView) a.findViewById(R.id.web);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loadsTheBankPageAndItsPhotoRequestsComeBackEmpty() throws Exception {
		// Type 2 opens the wallet page and type 1 the account-opening prompt, and each URL ends
		// with the pers string unchanged.
		assertEquals(BANK + "custom/wallet.jhtml?" + PERS, shadowOf(open("2")).getLastLoadedUrl());
		WebView web = open("1");
		assertEquals(BANK + "account/openAccountPrompt.jhtml?" + PERS, shadowOf(web).getLastLoadedUrl());

		Activity a = (Activity) web.getContext();
		String cameras = "";
		// Photo types 1 to 3: type 1 must start the ID-card camera, and types 2 and 3 the face
		// camera.
		for (int type = 1; type <= 3; type++) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zxbank://direct.grcbank.com/carema/takePhoto/photoType/" + type);
			shadowOf(getMainLooper()).idle();
			ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
			cameras += asked.intent.getComponent().getShortClassName() + " ";
			Activity camera = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName()),
					asked.intent).setup().get();
			shadowOf(a).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		}
		// The sleep and the idle let any work triggered by the three returned results finish
		// before the URL is checked.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertEquals("com.wms.micropattern.moduleidcard.activity.IdcardCameraActivity com.example.mpidfacerecog_gz.CameraActivity "
				+ "com.example.mpidfacerecog_gz.CameraActivity ", cameras);
		assertEquals(BANK + "account/openAccountPrompt.jhtml?" + PERS, shadowOf(web).getLastLoadedUrl());

		// a photo of a few hundred bytes reaches the page in one line
		File photo = File.createTempFile("face", ".jpg");
		Files.write(photo.toPath(), new byte[300]);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zxbank://direct.grcbank.com/carema/takePhoto/photoType/2");
		shadowOf(getMainLooper()).idle();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("img_path", photo.getPath()));
		// The javascript URL arrives asynchronously, so Idle.until keeps running the looper until
		// it appears.
		Idle.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertEquals("javascript:receiveFaceImage('2','" + Base64.encodeToString(new byte[300], Base64.NO_WRAP) + "')",
				shadowOf(web).getLastLoadedUrl());
	}
}

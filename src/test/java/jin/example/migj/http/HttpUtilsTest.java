/*
 * Checks that HttpUtils.doPostAsyn calls its callback on the thread of the Handler it is given,
 * here the main looper, against the started StubServer.
 */
package jin.example.migj.http;

import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jin.example.migj.Idle;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Test
	public void answersOnTheThreadOfTheHandlerItIsGiven() throws Exception {
		StubServer.start();
		// A one-element array lets the anonymous callback record the thread it ran on.
		final Thread[] answeredOn = new Thread[1];
		HttpUtils.doPostAsyn("https://admin.tenant-home.example/api/user/getToken", "user_id=1001",
				new Handler(Looper.getMainLooper()), new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						answeredOn[0] = Thread.currentThread();
					}
				});
		// The callback comes asynchronously, so the test waits for it before comparing threads.
		Idle.until(() -> answeredOn[0] != null);
		assertSame(Looper.getMainLooper().getThread(), answeredOn[0]);
	}
}

/*
 * Feeds a generated QR code to the scanner screen as a camera preview frame. The decoded text must
 * reach the binding screen as its bindingCode extra, after which the scanner finishes. The surface
 * callbacks are called by hand, and then the frame is built at the preview size of the camera the
 * activity holds.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import jin.example.migj.Idle;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A camera frame in NV21: the QR code as luminance, then neutral chroma. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 stores width*height luminance bytes followed by half as many chroma bytes. For
		// example, 640×480 needs 307200 + 153600 = 460800 bytes. Filling with 128 leaves the
		// chroma neutral.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules become luminance 0 and light ones 255, giving full contrast. Only
				// the first width*height bytes are overwritten.
				frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void aScannedSuiteCodeOpensItsBinding() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated directly, so the activity reacts as if its
		// preview surface now exists.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The private mCamera field is read so the frame can match its preview size and be
		// delivered through the camera's shadow.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame("WJ8C5M", size.width, size.height));

		// The result may arrive after the callback returns, so the test waits until a start
		// request is queued before taking it.
		Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent binding = shadowOf(activity).getNextStartedActivity();
		assertTrue(binding.getComponent().getClassName().endsWith(".BindingRoomActivity"));
		assertEquals("WJ8C5M", binding.getStringExtra("bindingCode"));
		assertTrue(activity.isFinishing());
	}
}

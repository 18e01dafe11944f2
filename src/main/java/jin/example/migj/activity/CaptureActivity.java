/*
 * Opens the camera when the preview surface is created and decodes frames for QR codes with ZXing
 * on a background HandlerThread. Results go back to a main-thread handler. mDecoding admits one
 * frame at a time: onPreviewFrame sets it and only decode_failed clears it, so a success ends
 * scanning by starting the binding screen and finishing. The camera is released on pause or when
 * the surface goes away, and the decode thread quits in onDestroy.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

import jin.example.migj.R;

/**
 * 扫一扫绑定: scans the suite's QR code with the camera. The code holds the suite code, which
 * BindingRoomActivity takes as "bindingCode", as for a typed code, to show the suite and bind it.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera mCamera;
	private MultiFormatReader mReader = new MultiFormatReader();
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	// A frame is being decoded; frames that arrive meanwhile are skipped.
	private boolean mDecoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Limiting the hint to QR_CODE stops MultiFormatReader from trying other barcode formats
		// on each frame.
		mReader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
				Collections.singletonList(BarcodeFormat.QR_CODE)));
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure here, including a missing camera or denied permission, ends in the
			// catch, which closes the screen.
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机，请检查相机权限", 3000).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDecodeThread.quit();
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping, so no frame is delivered for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The flag is only touched on the main thread, since preview frames arrive on the looper
		// of the thread that opened the camera.
		if (mDecoding) {
			return;
		}
		mDecoding = true;
		// The size is read here because the camera may be released before the posted runnable
		// runs.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				// The frame is NV21: its first width*height bytes are the luminance the reader needs.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
						size.height, 0, 0, size.width, size.height, false);
				Result result = null;
				try {
					// decodeWithState reuses the QR-only hints set in onCreate.
					result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// No QR code in this frame.
				} finally {
					// Reset runs on success and failure alike, so no state carries over to the
					// next frame.
					mReader.reset();
				}
				if (result != null) {
					// Starting the next activity must happen on the main thread, so the text goes
					// through the handler.
					handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
				} else {
					handler.sendEmptyMessage(R.id.decode_failed);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				// BindingRoomActivity asks the server about the code and refuses an unknown one.
				startActivity(new Intent(CaptureActivity.this, BindingRoomActivity.class)
						.putExtra("bindingCode", ((String) msg.obj).trim()));
				// Finishing triggers onPause, which releases the camera.
				finish();
				break;
			case R.id.decode_failed:
				mDecoding = false;
				break;
			}
		}
	};
}

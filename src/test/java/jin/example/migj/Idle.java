package jin.example.migj;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper until a condition holds: HttpUtils sends from its own thread. */
public final class Idle {
	private Idle() {
	}

	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(getMainLooper()).idle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out waiting for the reply");
		}
	}
}

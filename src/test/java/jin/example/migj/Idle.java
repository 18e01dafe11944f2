package jin.example.migj;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper until a condition holds: HttpUtils answers from its own thread. */
public final class Idle {
	private Idle() {
	}

	/** Once it holds, the answering thread gets a moment to post what follows, which then runs too. */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			settle();
		}
		settle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out waiting for the reply");
		}
	}

	private static void settle() {
		shadowOf(getMainLooper()).idle();
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(getMainLooper()).idle();
	}
}

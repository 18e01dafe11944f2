/*
 * Wraps View.postOnAnimation, which exists only from API 16 on, so callers must check the level
 * first.
 */
package jin.example.migj.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
	
}

/*
 * Confirm dialog builder that keeps CustomDialog.Builder's behaviour and only passes its own
 * layout_dialog1 layout.
 */
package jin.example.migj.view;

import android.content.Context;

import jin.example.migj.R;

/**
 * 确认对话框（首次入住、退出登录）：同 CustomDialog，用自己的布局。
 */
public class CustomDialog1 {

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context, R.layout.layout_dialog1);
		}
	}
}

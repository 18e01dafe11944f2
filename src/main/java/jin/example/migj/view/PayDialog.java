/*
 * Prompt dialog builder that keeps CustomDialog.Builder's behaviour and only swaps in the
 * pay_dialog layout.
 */
package jin.example.migj.view;

import android.content.Context;

import jin.example.migj.R;

/**
 * 提示对话框（完善个人信息、开启通知、确认姓名）：同 CustomDialog，用自己的布局。
 */
public class PayDialog {

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context, R.layout.pay_dialog);
		}
	}
}

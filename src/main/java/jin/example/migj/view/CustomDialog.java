/*
 * A Builder collects a title, a message and two button labels with listeners; create then inflates
 * its layout, fills the four views by id, and wires each button to forward the click with the
 * dialog and its button constant.
 */
package jin.example.migj.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 提示对话框：标题、内容、确定和取消两个按钮，用 Builder 组装；CustomDialog1、PayDialog 只换布局。
 */
public class CustomDialog extends Dialog {

	/**
	 * Private, so dialogs come only from Builder.create.
	 */
	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		private final int layoutId;

		public Builder(Context context) {
			this(context, R.layout.layout_dialog);
		}

		/**
		 * Lets a subclass builder pass another layout, which needs the ids title, message,
		 * positiveButton and negativeButton, or create throws NullPointerException on the missing
		 * view.
		 */
		protected Builder(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Both buttons must have been set: a click hands the dialog to its listener, which
		 * dismisses it itself.
		 */
		public CustomDialog create() {
			// Declared final so the click handlers below can hand this dialog to the button
			// listeners.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = View.inflate(context, layoutId, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is read at click time; if it was never set, the click throws
					// NullPointerException.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// The inflated view becomes the whole dialog content under the R.style.Dialog theme.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}

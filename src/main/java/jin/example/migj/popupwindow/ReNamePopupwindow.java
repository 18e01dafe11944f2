/*
 * Shows a full-screen, focusable popup with a text field, a title and two buttons, where the user
 * types or edits a name. The caller passes one click listener that serves both buttons. Before
 * showing, the caller can preset the text and title with setContent and setTitle. Afterwards it
 * reads the result with getContent, or works on the field itself through getEdit.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

public class ReNamePopupwindow extends PopupWindow {
    private View mMenuView;
    private EditText mFileName;
    private TextView mTitle;
    private Button negativeButton, positiveButton;

    @SuppressWarnings("deprecation")
    public ReNamePopupwindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the layout root's own size params, so the width and
        // height set on the window below decide the size.
        mMenuView = inflater.inflate(R.layout.pop_rename, null);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        // Focusable so the text field can take keyboard input. ADJUST_RESIZE makes the window
        // resize when the soft keyboard opens, rather than letting the keyboard cover it.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFileName = (EditText) mMenuView.findViewById(R.id.fileName);
        negativeButton = (Button) mMenuView.findViewById(R.id.negativeButton);
        positiveButton = (Button) mMenuView.findViewById(R.id.positiveButton);
        mTitle = (TextView) mMenuView.findViewById(R.id.title);
        // Both buttons share one listener, so it must check the clicked view's id to know which
        // was pressed.
        negativeButton.setOnClickListener(itemsOnClick);
        positiveButton.setOnClickListener(itemsOnClick);
    }

    public String getContent() {
        return mFileName.getText().toString();
    }

    public EditText getEdit() {
        return mFileName;
    }

    public void setContent(String content) {
        mFileName.setText(content);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}

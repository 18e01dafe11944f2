/*
 * Shows a dialog from the up_dialog layout with a text view and two image views. Clicks on either
 * image are forwarded to the UpDialogListener given to the three-argument constructor. The images
 * are public and the text view is static, so callers can change them directly, but only after
 * onCreate has run when the dialog is first shown.
 */
package jin.example.migj.whilte;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import jin.example.migj.R;

public class UpDialog extends Dialog implements OnClickListener{

    private Context context;
    private UpDialogListener listener;
    public ImageView back, sure;
    /**
     * Static, so it is shared by every instance and points at the view of whichever UpDialog most
     * recently ran onCreate. It is null before any has.
     */
    public static TextView text;

    public UpDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UpDialog(Context context, int theme, UpDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.up_dialog);
        back = (ImageView) findViewById(R.id.up_dialog_close);
        sure = (ImageView) findViewById(R.id.up_dialog_sure);
        text = (TextView) findViewById(R.id.up_dialog_text);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);

    }


    public interface UpDialogListener {
        public void DialogonClick(View view);
    }


    /**
     * Hands the clicked image to the listener, which tells up_dialog_close from up_dialog_sure by
     * id.
     */
    @Override
    public void onClick(View v) {
        listener.DialogonClick(v);
    }


}

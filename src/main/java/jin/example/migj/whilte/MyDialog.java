/*
 * Shows a dialog from the res_dialog1 layout with a roomcode text field and two tappable text
 * views. A tap on either view is forwarded to the LeaveMyDialogListener passed to the
 * three-argument constructor. Because the field is static, other code can read the entered text as
 * MyDialog.roomcode without holding the dialog, once onCreate has run.
 */
package jin.example.migj.whilte;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import jin.example.migj.R;

public class MyDialog extends Dialog implements OnClickListener{

    private Context context;
    public String phoneS = "123";
    private TextView back, sure;
    /**
     * Static, so all instances share it. Each MyDialog's onCreate reassigns it, so it points at
     * the field of the dialog created most recently, and it stays null until the first one is
     * shown.
     */
    public static EditText roomcode;
    private LeaveMyDialogListener listener;

    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyDialog(Context context, int theme, LeaveMyDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_dialog1);
        back = (TextView) findViewById(R.id.back);
        roomcode = (EditText) findViewById(R.id.roomcode);
        sure = (TextView) findViewById(R.id.re_next);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);

    }


    public interface LeaveMyDialogListener {
        public void DialogonClick(View view);
    }


    /**
     * Passes the clicked view on, and the listener tells back from re_next by id.
     */
    @Override
    public void onClick(View v) {
        listener.DialogonClick(v);
    }


}

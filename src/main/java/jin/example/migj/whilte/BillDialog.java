/*
 * Shows a dialog built from the bill_dialog layout with two tappable text views. A tap on either
 * is passed to the BillDialogListener given to the three-argument constructor. The views are
 * looked up in onCreate, which runs when the dialog is first shown, so they are null before that.
 */
package jin.example.migj.whilte;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import jin.example.migj.R;

public class BillDialog extends Dialog implements OnClickListener{

    private Context context;
    public String phoneS = "123";
    private TextView back, sure;
    private BillDialogListener listener;

    public BillDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * theme is the style resource applied to the dialog window. listener receives every click on
     * the two views.
     */
    public BillDialog(Context context, int theme, BillDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_dialog);
        back = (TextView) findViewById(R.id.back);
        sure = (TextView) findViewById(R.id.re_next);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);

    }


    public interface BillDialogListener {
        public void DialogonClick(View view);
    }


    /**
     * Forwards the clicked view unchanged; the listener tells back from re_next by id and decides
     * whether to dismiss.
     */
    @Override
    public void onClick(View v) {
        listener.DialogonClick(v);
    }


}

/*
 * Shows the pop_qrcode layout in a focusable window sized to its content. A release above the
 * pop_layout panel dismisses it.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import jin.example.migj.R;

public class QRCodePopupWindow extends PopupWindow {

    private View mMenuView;

    /**
     * The itemsOnClick parameter is not attached to any view, so this pop-up reports no clicks.
     */
    public QRCodePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_qrcode, null);
        this.setContentView(mMenuView);
        // Unlike the other pop-ups, this window wraps its content, so only taps inside the window
        // reach the touch listener below.
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        // On release, compares the touch's y position with the top of pop_layout. For example,
        // with the top at 80 px, a release at y=40 dismisses the window. Returning true keeps the
        // gesture so that ACTION_UP arrives.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

}

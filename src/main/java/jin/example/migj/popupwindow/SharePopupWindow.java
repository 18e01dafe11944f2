/*
 * Shows a full-width popup, sized to its content, with three tappable text views, all wired to one
 * click listener supplied by the caller. It is focusable. A touch released on the root view above
 * the inner pop_layout panel dismisses it, and a touch anywhere on the root is consumed.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

public class SharePopupWindow extends PopupWindow {

    private View mMenuView;
    private TextView weixf,weixq,cancle;

    @SuppressWarnings("deprecation")
    public SharePopupWindow(Activity context, OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_share, null);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        mMenuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The event's y is relative to the root. With a panel top of 300, an ACTION_UP at
                // y 50 closes the window, while one at y 400 is ignored.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch is consumed so it goes no further, even when nothing is dismissed.
                return true;
            }
        });
        weixf = (TextView) mMenuView.findViewById(R.id.weixf);
        weixq = (TextView) mMenuView.findViewById(R.id.weixq);
        cancle = (TextView) mMenuView.findViewById(R.id.cancle);
        // The shared listener must tell weixf, weixq and cancle apart by the clicked view or its
        // id.
        weixf.setOnClickListener(itemsOnClick);
        weixq.setOnClickListener(itemsOnClick);
        cancle.setOnClickListener(itemsOnClick);
    }


}

/*
 * Shows a popup as wide as the screen and as tall as its content, where the user ticks one of two
 * checkboxes and then confirms or cancels. Two checked-change listeners keep the boxes mutually
 * exclusive, though both may end up unchecked. A touch listener on the root view dismisses the
 * popup when a touch is released above the inner pop_layout panel. The caller's click listener
 * serves both buttons and reads the choice through getBoy and getGilr.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import jin.example.migj.R;

public class SexPopupwindow extends PopupWindow {

    private View mMenuView;
    private CheckBox mBoyText;
    private CheckBox mGirlText;
    private TextView mCancelText, mPositiveButton;

    @SuppressWarnings("deprecation")
    public SexPopupwindow(Activity context, OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_sex, null);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMenuView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The touch's y, relative to the root, is compared with the panel's top edge. With
                // a top of 200, lifting the finger at y 40 dismisses the popup, while lifting it
                // at y 250 leaves it open.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root, whether or not it
                // dismissed the popup.
                return true;
            }
        });
        mBoyText = (CheckBox) mMenuView.findViewById(R.id.edit_boy);

        mGirlText = (CheckBox) mMenuView.findViewById(R.id.edit_gril);

        mCancelText = (TextView) mMenuView.findViewById(R.id.negativeButton);
        mPositiveButton = (TextView) mMenuView.findViewById(R.id.positiveButton);
        mCancelText.setOnClickListener(itemsOnClick);
        mPositiveButton.setOnClickListener(itemsOnClick);
        // Checking mGirlText unchecks mBoyText. Unchecking it changes nothing, so both boxes can
        // be left unchecked.
        mGirlText.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  if(mGirlText.isChecked()){
                      mBoyText.setChecked(false);
                  }
            }
        });
        // setChecked(false) on the other box fires that box's listener, but the listener acts only
        // when its own box is checked, so the chain stops after one step.
        mBoyText.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mBoyText.isChecked()){
                    mGirlText.setChecked(false);
                }
            }
        });


    }

    /**
     * The boxes are handed out so the caller can read or preset the selection.
     */
    public CheckBox getBoy() {
        return mBoyText;
    }
    public CheckBox getGilr() {
        return mGirlText;
    }
}

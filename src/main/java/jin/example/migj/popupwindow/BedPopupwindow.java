/*
 * Builds a full-screen pop-up panel from the pop_bed layout, with a time SeekBar, a time label,
 * state layouts and status images. The caller supplies one click listener for the panel's buttons.
 * Afterwards, the caller drives the panel through visibility setters, text setters and getters
 * that return the live SeekBar and search image. A release above the panel dismisses it. When
 * shown as a drop-down on API 24 or higher, its height is recalculated from the anchor.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import jin.example.migj.R;

public class BedPopupwindow extends PopupWindow {

    private View mMenuView;
    private ImageView openImg;
    private ImageView waitImg;
    private ImageView offImg;
    private SeekBar mSeekBar;
    private TextView mShowTime;
    private ImageView mCloseImg;
    private ImageView mCnotfifiImg, mCnotfifiImg2;
    private LinearLayout mNetWorkLayout, mBedLayout, mDeviceLayout;
    private ImageView mCheckNetWork, mNotDevice;
    private TextView mHintText;
    private ImageView mSearchImg;

    /**
     * Every view lookup runs once here, so the getters and setters below are only valid after
     * construction and act on these same view instances.
     */
    public BedPopupwindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_bed, null);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // A transparent background, so unpainted parts of the full-screen window stay see-through.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Treats a release above the top edge of pop_layout as a tap outside the panel. For
        // example, with the panel's top at 600 px, a release at y=400 dismisses the window, while
        // one at y=700 leaves it open.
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
                // Returning true consumes the gesture, which the view must do on ACTION_DOWN in
                // order to receive the later ACTION_UP that this check depends on.
                return true;
            }
        });
        openImg = (ImageView) mMenuView.findViewById(R.id.openImg);
        waitImg = (ImageView) mMenuView.findViewById(R.id.waitImg);
        offImg = (ImageView) mMenuView.findViewById(R.id.offImg);
        mSeekBar = (SeekBar) mMenuView.findViewById(R.id.pb);
        mShowTime = (TextView) mMenuView.findViewById(R.id.showTime);
        mCloseImg = (ImageView) mMenuView.findViewById(R.id.closeImg);
        mCnotfifiImg = (ImageView) mMenuView.findViewById(R.id.cnotfifiImg);
        mCnotfifiImg2 = (ImageView) mMenuView.findViewById(R.id.cnotfifiImg2);
        mNetWorkLayout = (LinearLayout) mMenuView.findViewById(R.id.netWorkLayout);
        mBedLayout = (LinearLayout) mMenuView.findViewById(R.id.bedLayout);
        mDeviceLayout = (LinearLayout) mMenuView.findViewById(R.id.deviceLayout);
        mCheckNetWork = (ImageView) mMenuView.findViewById(R.id.checkNetWork);
        mNotDevice = (ImageView) mMenuView.findViewById(R.id.notDevice);
        mHintText = (TextView) mMenuView.findViewById(R.id.hintText);
        // The search image gets no click listener here; a caller that needs one reaches the view
        // through getBedSearchImg.
        mSearchImg= (ImageView) mMenuView.findViewById(R.id.searchImg);
        // 设置按钮监听
        openImg.setOnClickListener(itemsOnClick);
        // One listener serves all six buttons, so it receives the clicked View and must tell the
        // buttons apart by view id.
        waitImg.setOnClickListener(itemsOnClick);
        offImg.setOnClickListener(itemsOnClick);
        mCloseImg.setOnClickListener(itemsOnClick);
        mCheckNetWork.setOnClickListener(itemsOnClick);
        mNotDevice.setOnClickListener(itemsOnClick);
    }

    /**
     * Returns the live SeekBar, so the caller attaches its own change listener and reads or sets
     * progress directly.
     */
    public SeekBar getDrag() {
        return mSeekBar;
    }

    public void setTime(String text) {
        mShowTime.setText(text);
    }

    /**
     * The int goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
     * View.GONE; the same holds for the other layout setters.
     */
    public void setCnotfifiImg(int state) {
        mCnotfifiImg.setVisibility(state);
    }

    public void setCnotfifiImg2(int state) {
        mCnotfifiImg2.setVisibility(state);
    }

    public void setNetWorkLayout(int state) {
        mNetWorkLayout.setVisibility(state);
    }

    public void setBedLayout(int state) {
        mBedLayout.setVisibility(state);
    }

    public void setDeviceLayout(int state) {
        mDeviceLayout.setVisibility(state);
    }

    public void setHintText(String str) {
        mHintText.setText(str);
    }

    public ImageView getBedSearchImg() {
        return mSearchImg;
    }

    /**
     * On API 24 and above, the height is set to the display height minus the bottom of the
     * anchor's visible rectangle. For example, 1920 - 200 = 1720 px. The new height stays set for
     * later shows of this window.
     */
    @Override
    public void showAsDropDown(View anchor) {
        //兼容7.0以上版本，需要重新设置高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        //调用父类方法
        super.showAsDropDown(anchor);
    }

}

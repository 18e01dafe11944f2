/*
 * Builds a full-screen air-conditioner control panel from the pop_conditioner layout. Fifteen of
 * its views report clicks to one listener supplied by the caller. The caller pushes mode,
 * temperature and wind strings into text views, switches status layouts and images through
 * visibility setters, and reaches several views through getters. A release above the panel
 * dismisses it. When it is shown as a drop-down on API 24 or higher, its height is recomputed from
 * the anchor.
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
import android.widget.TextView;

import jin.example.migj.R;

public class ConditionerPopupwindow extends PopupWindow {

    private View mMenuView;
    private ImageView mCloseImg, mClose, mReduceImg, mAddImg, mModeImg, mUpImg, mLeftImg, mDscreenImg, mSpeedImg, mFixedImg;
    private TextView mModeText, mCentigradetv, mWindText;
    private LinearLayout mConditionerLayout;
    private ImageView mCnotfifiImg, mCnotfifiImg2, mCheckNetWork;
    private LinearLayout mWifiLayout, mDeviceLayout;
    private ImageView mNotDevice;
    private TextView mHintText, mControlText, mAirText;
    private ImageView mSearchImg;
    private LinearLayout mBrandLayout;

    /**
     * All views are looked up once here, so every setter and getter below works on these same
     * instances.
     */
    public ConditionerPopupwindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_conditioner, null);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // A transparent background leaves unpainted areas of the full-screen window see-through.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismisses only on ACTION_UP, and only when the release lies above the top of pop_layout.
        // For example, a release at y=300 with the panel's top at 500 px closes the window, while
        // y=550 does not.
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
                // Consuming every event lets this view receive the ACTION_UP that follows
                // ACTION_DOWN. Without that, the dismissal check above would never run.
                return true;
            }
        });
        mCloseImg = (ImageView) mMenuView.findViewById(R.id.closeImg);
        mClose = (ImageView) mMenuView.findViewById(R.id.close);
        mReduceImg = (ImageView) mMenuView.findViewById(R.id.reduceImg);
        mAddImg = (ImageView) mMenuView.findViewById(R.id.addImg);
        mModeImg = (ImageView) mMenuView.findViewById(R.id.modeImg);
        mUpImg = (ImageView) mMenuView.findViewById(R.id.upImg);
        mLeftImg = (ImageView) mMenuView.findViewById(R.id.leftImg);
        mDscreenImg = (ImageView) mMenuView.findViewById(R.id.dscreenImg);
        mSpeedImg = (ImageView) mMenuView.findViewById(R.id.speedImg);
        mFixedImg = (ImageView) mMenuView.findViewById(R.id.fixedImg);

        mModeText = (TextView) mMenuView.findViewById(R.id.modeText);
        mCentigradetv = (TextView) mMenuView.findViewById(R.id.centigradetv);
        mWindText = (TextView) mMenuView.findViewById(R.id.windText);
        mConditionerLayout = (LinearLayout) mMenuView.findViewById(R.id.conditionerLayout);
        mCnotfifiImg = (ImageView) mMenuView.findViewById(R.id.cnotfifiImg);
        mCnotfifiImg2 = (ImageView) mMenuView.findViewById(R.id.cnotfifiImg2);
        mCheckNetWork = (ImageView) mMenuView.findViewById(R.id.checkNetWork);
        mWifiLayout = (LinearLayout) mMenuView.findViewById(R.id.wifiLayout);
        mDeviceLayout = (LinearLayout) mMenuView.findViewById(R.id.deviceLayout);
        mNotDevice = (ImageView) mMenuView.findViewById(R.id.notDevice);
        mHintText = (TextView) mMenuView.findViewById(R.id.hintText);
        mControlText = (TextView) mMenuView.findViewById(R.id.controlText);
        mAirText = (TextView) mMenuView.findViewById(R.id.airText);
        mSearchImg = (ImageView) mMenuView.findViewById(R.id.searchImg);
        // The brand layout and the search image get no click listener here; callers obtain them
        // through getBrandLayout and getConSearchImg.
        mBrandLayout = (LinearLayout) mMenuView.findViewById(R.id.brandLayout);
        // 设置按钮监听
        mCloseImg.setOnClickListener(itemsOnClick);
        // Every control shares itemsOnClick, so that listener must branch on the clicked view's id
        // to know which button was pressed.
        mClose.setOnClickListener(itemsOnClick);
        mReduceImg.setOnClickListener(itemsOnClick);
        mAddImg.setOnClickListener(itemsOnClick);
        mModeImg.setOnClickListener(itemsOnClick);
        mUpImg.setOnClickListener(itemsOnClick);
        mLeftImg.setOnClickListener(itemsOnClick);
        mDscreenImg.setOnClickListener(itemsOnClick);
        mSpeedImg.setOnClickListener(itemsOnClick);
        mFixedImg.setOnClickListener(itemsOnClick);
        // The whole conditioner layout is also clickable. A tap on it reaches the same shared
        // listener, with the layout as the clicked view.
        mConditionerLayout.setOnClickListener(itemsOnClick);
        mCheckNetWork.setOnClickListener(itemsOnClick);
        mNotDevice.setOnClickListener(itemsOnClick);
        // The two text labels act as buttons too. getControlText and getAirText return the same
        // views, so a caller can restyle the one the user picked.
        mControlText.setOnClickListener(itemsOnClick);
        mAirText.setOnClickListener(itemsOnClick);
    }

    /**
     * The string is shown as given; the caller does any formatting, as it also does for
     * temperature and wind.
     */
    public void setMode(String mode) {
        mModeText.setText(mode);
    }

    public void setTemperature(String temperature) {
        mCentigradetv.setText(temperature);
    }

    public void setWind(String wind) {
        mWindText.setText(wind);
    }

    /**
     * Returns the live layout, which already has the shared click listener attached.
     */
    public LinearLayout getConditionerLayout() {
        return mConditionerLayout;
    }

    public LinearLayout getBrandLayout(){
        return mBrandLayout;
    }

    /**
     * The int is passed straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
     * View.GONE; the same holds for the other visibility setters.
     */
    public void setCnotfifiImg(int state) {
        mCnotfifiImg.setVisibility(state);
    }

    public void setCnotfifiImg2(int state) {
        mCnotfifiImg2.setVisibility(state);
    }

    public void setWifiLayout(int state) {
        mWifiLayout.setVisibility(state);
    }

    public void setDeviceLayout(int state) {
        mDeviceLayout.setVisibility(state);
    }

    public void setHintText(String str) {
        mHintText.setText(str);
    }

    /**
     * On API 24 and above, the height becomes the display height minus the anchor's visible bottom
     * edge. For example, 2160 - 240 = 1920 px. That height then stays in effect for later shows.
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

    /**
     * Returns the live TextView, which already has the shared click listener attached.
     */
    public TextView getControlText() {
        return mControlText;
    }

    public TextView getAirText() {
        return mAirText;
    }

    public ImageView getConSearchImg(){
        return mSearchImg;
    }
}

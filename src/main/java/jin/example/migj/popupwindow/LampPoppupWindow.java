/*
 * Builds a full-screen lamp pop-up from the pop_lamp layout, with a ListView for the caller to
 * fill and a count label. It also holds a cover layout, a lamp area and network or device status
 * views. Taps on the panel, the cover and the status images go to one caller-supplied listener.
 * Because no touch listener is set, closing the window is left to that caller.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jin.example.migj.R;

public class LampPoppupWindow extends PopupWindow {

    private View mMenuView;
    private ImageView mCloseImg;
    private ListView mLampList;
    private TextView mNumberText;
    private LinearLayout mCover, mpopLayout;
    private RelativeLayout mLampLayout;
    private ImageView mCnotfifiImg, mCnotfifiImg2, mCheckNetWork;
    private LinearLayout mWifiLayout, mDeviceLayout;
    private ImageView mNotDevice;
    private TextView mHintText;
    private ImageView mSearchImg;


    /**
     * The listener parameter is final but used only in this constructor. All views are looked up
     * once, so later setters and getters work on these instances.
     */
    public LampPoppupWindow(Activity context, final View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_lamp, null);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // A transparent background, so unpainted parts of the window stay see-through.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Making the window focusable lets it take input focus, so key events such as Back go to
        // the pop-up rather than to the activity below.
        this.setFocusable(true);
        mCloseImg = (ImageView) mMenuView.findViewById(R.id.closeImg);
        mLampList = (ListView) mMenuView.findViewById(R.id.lampList);
        mNumberText = (TextView) mMenuView.findViewById(R.id.numberText);
        mCover = (LinearLayout) mMenuView.findViewById(R.id.cover);
        mpopLayout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        mLampLayout = (RelativeLayout) mMenuView.findViewById(R.id.lampLayout);
        mCnotfifiImg = (ImageView) mMenuView.findViewById(R.id.cnotfifiImg);
        mCnotfifiImg2 = (ImageView) mMenuView.findViewById(R.id.cnotfifiImg2);
        mWifiLayout = (LinearLayout) mMenuView.findViewById(R.id.wifiLayout);
        mDeviceLayout = (LinearLayout) mMenuView.findViewById(R.id.deviceLayout);
        mCheckNetWork = (ImageView) mMenuView.findViewById(R.id.checkNetWork);
        mNotDevice = (ImageView) mMenuView.findViewById(R.id.notDevice);
        mHintText = (TextView) mMenuView.findViewById(R.id.hintText);
        mSearchImg = (ImageView) mMenuView.findViewById(R.id.searchImg);
        // 设置按钮监听
        mCloseImg.setOnClickListener(itemsOnClick);
        // The panel root and the cover are clickable, so taps on either reach itemsOnClick. The
        // listener tells them apart by view id and decides whether to dismiss.
        mpopLayout.setOnClickListener(itemsOnClick);
        mCover.setOnClickListener(itemsOnClick);
        mCheckNetWork.setOnClickListener(itemsOnClick);
        mNotDevice.setOnClickListener(itemsOnClick);
    }

    /**
     * Returns the live ListView; the caller sets its adapter and item listeners.
     */
    public ListView getListView() {
        return mLampList;
    }

    public void setNumberText(String msg) {
        mNumberText.setText(msg);
    }

    /**
     * Toggles the cover through setVisibility, so the int must be View.VISIBLE, View.INVISIBLE or
     * View.GONE, as for the other setters.
     */
    public void setCove(int state) {
        mCover.setVisibility(state);
    }

    public void setLayoutVisibility(int state) {
        mLampLayout.setVisibility(state);
    }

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

    public ImageView getLampSearchImg() {
        return mSearchImg;
    }

    /**
     * On API 24 and above, the height is set to the display height minus the anchor's visible
     * bottom. For example, 1920 - 300 = 1620 px, and that height persists for later shows.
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

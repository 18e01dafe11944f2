package jin.example.migj.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface to allow customization of the Loading Layout's used in the Pull-to-Refresh.
 */
public interface ILoadingLayout {

    /**
     * 设置字体
     */
    void setTextTypeface(Typeface tf);

    /**
     * 设置刷新图片
     */
    void setLoadingDrawable(Drawable imageDrawable);

    /**
     * 设置头布局刷新文字
     */
    void setPullLabel(CharSequence pullLabel);

    /**
     * 设置刷新中文字
     */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置松开加载中文字
     */
    void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置最后更新时间显示布局文字
     */
    void setLastUpdatedLabel(CharSequence label);
}

/*
 * Intercepts vertical drags over a child view so that pulling past its top or bottom stretches a
 * header or footer LoadingLayout. Both touch handlers record the touch start, startPullIfReady
 * picks which layout is pulled, and ACTION_MOVE resizes it through LoadingLayout.pull. Releasing
 * at or beyond mRefreshHeight enters the refreshing state, which turns off all touch handling
 * until onRefreshComplete hides both layouts. Subclasses supply the child view and the two
 * scroll-edge checks.
 */
package jin.example.migj.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 下拉刷新、上拉加载的外壳：竖直排列的头部加载布局、可刷新的 View、底部加载布局。
 * 可刷新的 View 在顶部时往下拉（在底部时往上拉），拉开超过刷新高度后松手，头部（底部）
 * 显示正在刷新并回调 OnRefreshListener，onRefreshComplete 后收起。回调里用
 * isHeaderShown / isFooterShown 区分是下拉还是上拉。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    // 阻尼：手指移动两像素，加载布局拉开一像素
    private static final float FRICTION = 2.0f;

    /**
     * Default when the xml gives no ptrMode: only pulling down from the top works.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener<T> mOnRefreshListener;
    private int mTouchSlop;
    // 松手就刷新的拉开高度，也是刷新中加载布局的高度
    private int mRefreshHeight;
    private float mInitialX, mInitialY;
    // 正在被拉开的加载布局，没在拉时为 null
    private LoadingLayout mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            // The xml integer indexes Mode.values(), so 0 is DISABLED and 3 is BOTH; a value above
            // 3 throws ArrayIndexOutOfBoundsException.
            mMode = Mode.values()[a.getInteger(R.styleable.PullToRefresh_ptrMode, 0)];
        }
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels, for example 120 px at density 2.
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // createRefreshableView runs inside this constructor, before subclass fields are
        // initialised, so implementations must not depend on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // Header and footer start at height 0 and GONE; the child takes all remaining height
        // through weight 1.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 创建可刷新的 View，attrs 是本布局在 xml 里的属性
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 是否已滚到顶部，这时往下拉才刷新
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 是否已滚到底部，这时往上拉才加载
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 设置加载布局的文字、图片：includeStart 时是头部的，否则是底部的
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? mHeaderLayout : mFooterLayout;
    }

    /**
     * 刷新完成，收起头部和底部。没在刷新时调用也无妨。
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = null;
        // Hiding both layouts is what makes isHeaderShown and isFooterShown false again.
        mHeaderLayout.setVisibility(GONE);
        mFooterLayout.setVisibility(GONE);
    }

    public boolean isHeaderShown() {
        // The header stays VISIBLE from the first pulled pixel until a release below the threshold
        // or onRefreshComplete, so inside onRefresh this tells a pull-down from a pull-up.
        return mHeaderLayout.getVisibility() == VISIBLE;
    }

    public boolean isFooterShown() {
        return mFooterLayout.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, touches pass straight to the child.
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialX = event.getX();
            mInitialY = event.getY();
            mPulling = null;
            break;
        case MotionEvent.ACTION_MOVE:
            startPullIfReady(event);
            break;
        }
        // Returning true once a pull has started takes the rest of the gesture from the child, so
        // later moves arrive in onTouchEvent.
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // 按在了可刷新的 View 之外（比如空布局上），也要能拉
            mInitialX = event.getX();
            mInitialY = event.getY();
            mPulling = null;
            break;
        case MotionEvent.ACTION_MOVE:
            // Reached with no pull yet when the child did not consume ACTION_DOWN, so the pull has
            // to be detected here instead.
            if (mPulling == null) {
                startPullIfReady(event);
            }
            if (mPulling != null) {
                // Distance runs from the touch start, not the slop point, and is halved by
                // FRICTION: with mRefreshHeight 120, a 260 px drag gives 130, which shows the
                // release label, and the layout never grows past 240.
                int distance = (int) (Math.abs(event.getY() - mInitialY) / FRICTION);
                mPulling.pull(Math.min(distance, mRefreshHeight * 2), distance >= mRefreshHeight);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling != null) {
                // The last pulled height decides: at or above mRefreshHeight the layout is pinned
                // to exactly that height and refreshes, otherwise it hides.
                if (mPulling.getLayoutParams().height >= mRefreshHeight) {
                    mRefreshing = true;
                    mPulling.refreshing(mRefreshHeight);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    mPulling.setVisibility(GONE);
                }
                mPulling = null;
            }
            break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the following moves coming to this
        // view.
        return true;
    }

    /**
     * A vertical move past the touch slop starts a pull when the mode allows that end and the
     * view is scrolled to it.
     */
    private void startPullIfReady(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        // The move must exceed the touch slop and be more vertical than horizontal, so sideways
        // scrolling in the child is left alone.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(event.getX() - mInitialX)) {
            return;
        }
        // A downward drag (dy > 0) can only pull the header and an upward one only the footer; if
        // neither end qualifies mPulling stays null and a later move tries again.
        if (dy > 0 && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
            mPulling = mHeaderLayout;
        } else if (dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
            mPulling = mFooterLayout;
        }
    }

    /**
     * 可以往哪头拉。顺序和 attrs 里 ptrMode 的取值一致。
     */
    public static enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 头部或底部的加载布局：一行文字（下拉刷新 / 松开刷新 / 正在刷新）和刷新时转的进度圈。
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {
        private TextView mText;
        private TextView mSubText;
        private ProgressBar mProgress;
        private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

        LoadingLayout(Context context, boolean start) {
            super(context);
            // Header and footer inflate the same layout; only their labels differ.
            LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
            mText = (TextView) findViewById(R.id.pull_to_refresh_text);
            mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
            mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
            mPullLabel = context.getString(start ? R.string.pull_to_refresh_pull_label
                    : R.string.pull_to_refresh_from_bottom_pull_label);
            mReleaseLabel = context.getString(start ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_from_bottom_release_label);
            mRefreshingLabel = context.getString(start ? R.string.pull_to_refresh_refreshing_label
                    : R.string.pull_to_refresh_from_bottom_refreshing_label);
            // Starts hidden so an idle list shows no header or footer.
            setVisibility(GONE);
        }

        /**
         * 拉开到 height 像素；ready 为 true 时松手就刷新
         */
        void pull(int height, boolean ready) {
            setVisibility(VISIBLE);
            // Changing the LayoutParams height and requesting layout is what resizes this view
            // inside the vertical LinearLayout.
            getLayoutParams().height = height;
            requestLayout();
            // The spinner is hidden while dragging and shown only by refreshing.
            mProgress.setVisibility(INVISIBLE);
            mText.setText(ready ? mReleaseLabel : mPullLabel);
        }

        /**
         * Keeps the layout visible from the preceding pull and pins it to the given height with
         * the spinner running.
         */
        void refreshing(int height) {
            getLayoutParams().height = height;
            requestLayout();
            mProgress.setVisibility(VISIBLE);
            mText.setText(mRefreshingLabel);
        }

        public void setTextTypeface(Typeface tf) {
            mText.setTypeface(tf);
        }

        public void setLoadingDrawable(Drawable imageDrawable) {
            mProgress.setIndeterminateDrawable(imageDrawable);
        }

        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mSubText.setText(label);
            // An empty or null label hides the second line instead of leaving a blank row.
            mSubText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }
    }
}

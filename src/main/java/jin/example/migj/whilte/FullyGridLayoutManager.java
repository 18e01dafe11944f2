/*
 * Grid layout manager whose measure pass sizes the RecyclerView to the sum of all its rows rather
 * than one screen. Every item is fetched from the recycler, measured at one column's width and
 * handed back. Each row counts with its tallest item plus margins, and vertical padding is added
 * on top. An EXACTLY height from the parent overrides the sum.
 */
package jin.example.migj.whilte;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * GridLayoutManager that measures every item, so a RecyclerView inside a ScrollView gets the
 * height of all its rows instead of one screen.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // onMeasure below is only called when auto measure is off
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = 0;
        int spanCount = getSpanCount();
        // Columns share the inner width equally, and integer division drops the remainder; 1000 px
        // across 3 columns gives 333 px each.
        int itemWidth = (width - getPaddingLeft() - getPaddingRight()) / spanCount;
        // 每行取最高的一项，累加起来
        for (int i = 0; i < state.getItemCount(); i += spanCount) {
            int rowHeight = 0;
            for (int j = i; j < i + spanCount && j < state.getItemCount(); j++) {
                View view = recycler.getViewForPosition(j);
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth - p.leftMargin - p.rightMargin,
                        View.MeasureSpec.EXACTLY);
                // Each child's height comes from its own layout height against an unbounded
                // parent, so wrap_content items report their full height.
                int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), 0, p.height);
                view.measure(childWidthSpec, childHeightSpec);
                rowHeight = Math.max(rowHeight, view.getMeasuredHeight() + p.topMargin + p.bottomMargin);
                recycler.recycleView(view);
            }
            height += rowHeight;
        }
        height += getPaddingTop() + getPaddingBottom();
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightSpec);
        }
        setMeasuredDimension(width, height);
    }
}

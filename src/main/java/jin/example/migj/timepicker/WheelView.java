package jin.example.migj.timepicker;


import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wheel of adapter items: the current item sits in the middle between two lines, the items
 * around it are drawn lighter. Dragging turns the wheel, and on release it stops on the nearest
 * item. It does not wrap around.
 */
public class WheelView extends View {

    /** Visible items count */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int itemHeight;
    // dragged distance in pixels that has not yet turned the wheel by a whole item
    private int scrollingOffset;
    private float lastY;
    private Paint itemPaint, linePaint;


    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().scaledDensity;
        itemHeight = (int) (40 * density);
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(18 * density);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(density);
    }

    /**
     * Sets the items and goes back to the first one.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.EXACTLY && adapter != null) {
            // 按最长一项的字数算宽度
            int textWidth = (int) (itemPaint.measureText("0") * (adapter.getMaximumLength() + 2));
            width = mode == MeasureSpec.AT_MOST ? Math.min(width, textWidth) : textWidth;
        }
        setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int center = getHeight() / 2;
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            String text = adapter.getItem(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = center + i * itemHeight + scrollingOffset;
            itemPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            int delta = (int) (event.getY() - lastY);
            lastY += delta;
            doScroll(delta);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 停在最近的一项上
            if (Math.abs(scrollingOffset) > itemHeight / 2) {
                doScroll((scrollingOffset > 0 ? itemHeight : -itemHeight) - scrollingOffset);
            }
            scrollingOffset = 0;
            invalidate();
            break;
        }
        return true;
    }

    /**
     * Dragging down brings earlier items to the middle. Past the first or the last item the wheel
     * follows the finger for half an item at most.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int pos = currentItem - scrollingOffset / itemHeight;
        pos = Math.max(0, Math.min(adapter.getItemsCount() - 1, pos));
        int offset = scrollingOffset - (currentItem - pos) * itemHeight;
        setCurrentItem(pos);
        if (pos == 0) {
            offset = Math.min(offset, itemHeight / 2);
        }
        if (pos == adapter.getItemsCount() - 1) {
            offset = Math.max(offset, -itemHeight / 2);
        }
        scrollingOffset = offset;
        invalidate();
    }
}

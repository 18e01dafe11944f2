/*
 * Vertical picker that draws its list of Pickers around the selected item, which sits at the
 * vertical centre. A drag shifts every row by mMoveLen. On release, the offset is rounded to whole
 * rows, folded into mCurrentSelected and reset to zero, and then the listener hears of the pick.
 * setData and setSelected reset the offset and redraw without calling the listener.
 */
package jin.example.migj.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚动选择器：选中项在中间，越往上下字越小越淡。手指拖动，松开后停在最近的一项并回调
 * onSelect；setData、setSelected 不回调。
 */
public class PickerScrollView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private List<Pickers> mDataList = new ArrayList<Pickers>();
	private int mCurrentSelected;
	private Paint mPaint;
	private float mMaxTextSize, mMinTextSize;
	private float mItemHeight;
	private float mLastDownY;
	// 拖动了多少像素，往下为正
	private float mMoveLen;
	private onSelectListener mSelectListener;

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		mMaxTextSize = 20 * density;
		mMinTextSize = 14 * density;
		// Rows are 40sp apart, and onMeasure asks for five rows, which is 200sp of height.
		mItemHeight = 40 * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<Pickers> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * Shows the item at this position in the middle.
	 */
	public void setSelected(int selected) {
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			// Each row is drawn a whole number of rows from the centre, plus the drag offset; with
			// mCurrentSelected 2 and no drag, item 0 lands two rows above centre.
			float y = centerY + (i - mCurrentSelected) * mItemHeight + mMoveLen;
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			// 1 在正中间，到上下边缘为 0
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / centerY);
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			// Alpha runs from 80 at the edges to 255 at the centre, over a fixed grey.
			mPaint.setColor(((int) (80 + 175 * scale) << 24) | 0x333333);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(mDataList.get(i).getShowConetnt(), getWidth() / 2f,
					y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 不能拖过第一项和最后一项
			mMoveLen = Math.min(mMoveLen, mCurrentSelected * mItemHeight);
			// The clamp keeps mMoveLen between minus the rows below and plus the rows above, so
			// the rounded step on release always leaves a valid index.
			mMoveLen = Math.max(mMoveLen, -(mDataList.size() - 1 - mCurrentSelected) * mItemHeight);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dragging down is positive and moves the selection towards earlier items; a 50-pixel
			// drag with 40-pixel rows rounds to 1 and selects the item above.
			mCurrentSelected -= Math.round(mMoveLen / mItemHeight);
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(Pickers pickers);
	}
}

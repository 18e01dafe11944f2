/*
 * Builds a bottom sheet of three WheelView columns filled with consecutive integers. SetData fills
 * and positions each column, and the confirm button turns the three selected indexes back into
 * values through starts before calling RollCallBack.
 */
package jin.example.migj.timepicker;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 从底部弹出的三列滚轮选择框（年、月、日）。确定时把三列的值交给 RollCallBack，
 * 由回调自己关闭对话框；取消直接关闭。
 */
public class RollPickerDialog extends Dialog implements View.OnClickListener {

    // 每列的单位
    private static final String[] DATE_FORMATS = { "%s年", "%s月", "%s日" };

    private RollCallBack callBack;
    private TextView titleText;
    /**
     * Parallel to starts: column i's selected value is starts[i] plus wheels[i].getCurrentItem().
     */
    private WheelView[] wheels = new WheelView[3];
    // 每列第一项的值
    private int[] starts = new int[3];

    /**
     * callBack is required, since confirm calls it without a null check.
     */
    public RollPickerDialog(Context context, RollCallBack callBack) {
        super(context, R.style.Dialog);
        this.callBack = callBack;
        // SetData runs before show(), so the views are made here and not in onCreate
        setContentView(R.layout.dialog_roll_picker);
        titleText = (TextView) findViewById(R.id.tv_roll_title);
        wheels[0] = (WheelView) findViewById(R.id.roll_time_wheelview_1);
        wheels[1] = (WheelView) findViewById(R.id.roll_time_wheelview_2);
        wheels[2] = (WheelView) findViewById(R.id.roll_time_wheelview_3);
        findViewById(R.id.roll_btn_cancle).setOnClickListener(this);
        findViewById(R.id.roll_btn_confirm).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height together with bottom gravity make the dialog sit along the
        // bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.timepopwindow_anim_style);
    }

    /**
     * Each range is {first, last}, both included; each index is the 0-based position the column
     * opens on. An index past the column's last item leaves it on the first one. Every caller
     * passes type 0 (a date).
     */
    public void SetData(int type, String title, int[] range1, int index1, int[] range2, int index2,
            int[] range3, int index3) {
        titleText.setText(title);
        setWheel(0, range1, index1);
        setWheel(1, range2, index2);
        setWheel(2, range3, index3);
    }

    private void setWheel(int column, int[] range, int index) {
        List<String> items = new ArrayList<String>();
        // A range {2000, 2030} gives 31 items "2000" to "2030"; a first value above the last gives
        // an empty column.
        for (int i = range[0]; i <= range[1]; i++) {
            items.add(String.valueOf(i));
        }
        // Kept so confirm can map an index back to a value: index 5 in that column returns 2000 +
        // 5 = 2005.
        starts[column] = range[0];
        // Setting the adapter resets the wheel to item 0, so setCurrentItem has to come after it.
        wheels[column].setAdapter(new StringWheelAdapter(items, DATE_FORMATS[column]));
        wheels[column].setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.roll_btn_confirm:
            callBack.setResaultRoll(starts[0] + wheels[0].getCurrentItem(), starts[1] + wheels[1].getCurrentItem(),
                    starts[2] + wheels[2].getCurrentItem());
            break;
        case R.id.roll_btn_cancle:
            dismiss();
            break;
        }
    }

    public interface RollCallBack {
        /**
         * 选中的三个值，如年、月（1-12）、日（1-31）
         */
        void setResaultRoll(int year, int month, int day);

        void setResaultRollString(String select1, String select2, String select3);
    }
}

package jin.example.migj.whilte;

import android.content.Context;
import android.util.AttributeSet;

import jin.example.migj.view.MyGridView;

/**
 * The agreement screen's name for MyGridView: a GridView that shows all its rows at once.
 */
public class NoScrollGridView extends MyGridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

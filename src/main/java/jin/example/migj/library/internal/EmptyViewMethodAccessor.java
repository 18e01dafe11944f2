package jin.example.migj.library.internal;

import android.view.View;

/**
 * Re-implements some methods in AdapterView to provide access <strong>if</strong> required.
 * Notice: if you want to use this, you should implement it on the special AdapterView
 */
public interface EmptyViewMethodAccessor {
    /**
     * Calls {@link android.widget.AdapterView#setEmptyView(View)}
     */
    void setEmptyView(View emptyView);

    /**
     * It's just like {@link android.widget.AdapterView#setEmptyView(View)}, it will not change
     * any @link emptyView's visibility, it will do the layout only.The special AdapterView
     * can set the state of @link emptyView self.
     */
    void setEmptyViewInternal(View emptyView);
}

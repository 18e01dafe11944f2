/*
 * Shows a full-width, focusable popup holding a list and a cancel button, sized to its content.
 * The cancel handler comes in through the constructor. The list is handed out through getListview
 * so the caller can fill it and handle its item clicks.
 */
package jin.example.migj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import jin.example.migj.R;

public class SpinerPopWindow1 extends PopupWindow {

	private View mMenuView;
	private ListView mListview;
	private Button mCancelBtn;

	@SuppressWarnings("deprecation")
	public SpinerPopWindow1(Activity context, OnClickListener cancelOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.spiner_window_layout, null);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// ADJUST_RESIZE makes the window resize when a soft keyboard appears, rather than letting
		// it be covered.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mListview = (ListView) mMenuView.findViewById(R.id.listview);
		mCancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		mCancelBtn.setOnClickListener(cancelOnClick);
		
	}
		
	/**
	 * No adapter or item listener is set here; the caller must supply both on the returned list.
	 */
	public ListView getListview(){
		return mListview;
	}
	
}

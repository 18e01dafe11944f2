/*
 * Detail screen whose back area and check-out button both just close the activity. initView finds
 * both views and routes their clicks to this class's onClick.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jin.example.migj.R;

public class CheckDetailsActivity extends Activity implements View.OnClickListener {
    private LinearLayout mCheckBack;
    private Button mCheckOutBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_checkdetails);
    	initView();
    }
    /**
     * 初始化视图
     */
    public void initView() {
    	mCheckBack = (LinearLayout) findViewById(R.id.check_back);
        mCheckOutBtn = (Button) findViewById(R.id.checkOutBtn);
    	mCheckBack.setOnClickListener(this);
        mCheckOutBtn.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		// Both ids lead to finish, so the check-out button performs no other action here.
		switch (v.getId()) {
		case R.id.check_back:
			finish();
			break;
		case R.id.checkOutBtn:
			finish();
			break;

		default:
			break;
		}
		
	}

}

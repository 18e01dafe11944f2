/*
 * Collects a second-hand listing and uploads it with okhttpfinal as multipart form data, with
 * photos attached as files. The category comes back from TypeActivity through the static field
 * type, which onCreate resets to 0 and onActivityResult turns into a label. Photos come from
 * PhotoPickerActivity as file paths, which are added to mList and shown as thumbnails. The form is
 * validated before any request is made, and a "success" status closes the screen.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.activity.news.PhotoPickerActivity;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

/**
 * 发布: puts an item up in the second-hand market (FoundFragment's lists): category, title,
 * price, description and up to three photos.
 */
public class ReleaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Category, set by TypeActivity: 1 家用电器, 2 居家用品, 3 手机数码, 4 其他; 0 while none is
	 * chosen. The lists of FoundFragment ask for these same numbers.
	 */
	public static int type;
	/**
	 * Indexed by type, so index 0 is the prompt shown while nothing is chosen and type must stay
	 * within 0 to 4.
	 */
	private static final String[] TYPES = { "请选择分类", "家用电器", "居家用品", "手机数码", "其他" };

	private TextView mTypeText;
	private EditText mTitle, mMoney, mPro;
	private LinearLayout mImgLay;
	private ArrayList<String> mList = new ArrayList<String>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		SharedPreferencesMgr.init(this, "preference");
		setContentView(R.layout.activity_release);
		// The static value outlives this screen, so each opening starts with no category.
		type = 0;
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		mTypeText = (TextView) findViewById(R.id.release_stpy_text);
		mTitle = (EditText) findViewById(R.id.release_title);
		mMoney = (EditText) findViewById(R.id.release_money);
		mPro = (EditText) findViewById(R.id.release_pro);
		mImgLay = (LinearLayout) findViewById(R.id.release_lay);
		findViewById(R.id.release_back).setOnClickListener(this);
		findViewById(R.id.release_stpy).setOnClickListener(this);
		findViewById(R.id.release_img).setOnClickListener(this);
		findViewById(R.id.release_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_back:
			finish();
			break;
		case R.id.release_stpy:
			startActivityForResult(new Intent(this, TypeActivity.class), 1);
			break;
		case R.id.release_img:
			if (mList.size() >= 3) {
				Toast.makeText(this, "最多只能添加3张图片", 3000).show();
			} else {
				Intent intent = new Intent(this, PhotoPickerActivity.class);
				// Example: with one photo already added, the picker allows 2 more, keeping the
				// total at most 3.
				intent.putExtra("max_num", 3 - mList.size());
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.release_save:
			postRelease();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// TypeActivity always answers 3; the category is in the static type.
		if (requestCode == 1) {
			// Any result relabels, including a back press, which simply shows the label for the
			// unchanged type.
			mTypeText.setText(TYPES[type]);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// 80dp converted to pixels; on a density 2.0 screen the thumbnails are 160 px square.
			int size = (int) (80 * getResources().getDisplayMetrics().density);
			// Paths are appended in the picker's order, which sets the images[i] indexes at
			// upload.
			for (String path : data.getStringArrayListExtra("picker_result")) {
				mList.add(path);
				ImageView img = new ImageView(this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImgLay.addView(img, new LinearLayout.LayoutParams(size, size));
				ImageLoader.getInstance().displayImage("file://" + path, img);
			}
		}
	}

	/**
	 * Checks run in order and the first failure toasts and stops. Photos may be left out.
	 */
	private void postRelease() {
		String title = mTitle.getText().toString().trim();
		String money = mMoney.getText().toString().trim();
		String pro = mPro.getText().toString().trim();
		if (type == 0) {
			Toast.makeText(this, "请选择分类", 3000).show();
		} else if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题不能为空", 3000).show();
		} else if (TextUtils.isEmpty(money)) {
			Toast.makeText(this, "价格不能为空", 3000).show();
		} else if (TextUtils.isEmpty(pro)) {
			Toast.makeText(this, "描述不能为空", 3000).show();
		} else if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			RequestParams params = new RequestParams();
			params.addFormDataPart("user_id", SharedPreferencesMgr.getString("id", ""));
			params.addFormDataPart("token", SharedPreferencesMgr.getString("token", ""));
			params.addFormDataPart("type", String.valueOf(type));
			params.addFormDataPart("name", title);
			params.addFormDataPart("price", money);
			params.addFormDataPart("descs", pro);
			for (int i = 0; i < mList.size(); i++) {
				// Example: two photos become the parts images[0] and images[1].
				params.addFormDataPart("images[" + i + "]", new File(mList.get(i)));
			}
			params.addHeader("Content-Type", "multipart/form-data");
			pd.show();
			HttpRequest.post("https://app.rental.example/tenant.php/home/products/release_add",
					params, new JsonHttpRequestCallback() {
						@Override
						protected void onSuccess(JSONObject obj) {
							super.onSuccess(obj);
							pd.dismiss();
							// Comparing from the literal avoids a NullPointerException when the
							// reply has no status.
							if ("success".equals(obj.getString("status"))) {
								Toast.makeText(getApplicationContext(), "发布成功", 3000).show();
								finish();
							} else {
								// The server's msg is shown as is; the dialog was already
								// dismissed for both outcomes.
								Toast.makeText(getApplicationContext(), obj.getString("msg"), 3000).show();
							}
						}
					});
		}
	}
}

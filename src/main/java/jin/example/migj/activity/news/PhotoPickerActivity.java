/*
 * Queries the media store once in onCreate for image paths and shows them in a grid through an
 * inner adapter. Checked paths are kept in mSelected, which both the adapter and the counter read.
 * Each tap toggles a path, or at the limit toasts and changes nothing. After each change the grid
 * and the counter are refreshed.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jin.example.migj.R;

/**
 * 相册: the phone's pictures, newest first. Tapping a picture checks or unchecks it, up to the
 * caller's "max_num"; the done button returns RESULT_OK with the absolute paths of the checked
 * pictures, in the order they were checked, under "picker_result".
 */
public class PhotoPickerActivity extends Activity {

	private ArrayList<String> mPhotos = new ArrayList<String>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private int mMaxNum;
	private TextView mCommit;
	private PhotoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_picker);
		// Defaults to 3 when the caller passes no max_num.
		mMaxNum = getIntent().getIntExtra("max_num", 3);
		GridView gridView = (GridView) findViewById(R.id.photo_gridview);
		mCommit = (TextView) findViewById(R.id.commit);
		loadPhotos();
		mAdapter = new PhotoAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPhotos.get(position);
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() >= mMaxNum) {
					Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxNum + "张照片", 3000).show();
					// Returning here skips the refresh, since nothing changed.
					return;
				} else {
					mSelected.add(path);
				}
				mAdapter.notifyDataSetChanged();
				showCount();
			}
		});
		mCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// mSelected keeps tap order, so callers receive the paths in the order they were
				// checked.
				data.putStringArrayListExtra("picker_result", mSelected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		showCount();
	}

	private void showCount() {
		// Example: two pictures checked with a limit of 3 shows "完成(2/3)".
		mCommit.setText("完成(" + mSelected.size() + "/" + mMaxNum + ")");
	}

	/**
	 * Reads the file paths of all pictures from the media store.
	 */
	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query can return null; the grid is then empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 0 is DATA, the only column requested, which holds the file path.
			mPhotos.add(cursor.getString(0));
		}
		cursor.close();
	}

	/**
	 * Its View parameter fits the signature of a layout click handler.
	 */
	public void onBack(View view) {
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep the previous picture's mark and mask, so both are set again on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoPickerActivity.this).inflate(
						R.layout.item_photo_layout, parent, false);
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.imageview_photo);
			String path = mPhotos.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, photo);
			// A checked picture is dimmed by the mask and carries the check mark.
			int checked = mSelected.contains(path) ? View.VISIBLE : View.GONE;
			convertView.findViewById(R.id.checkmark).setVisibility(checked);
			convertView.findViewById(R.id.mask).setVisibility(checked);
			return convertView;
		}
	}
}

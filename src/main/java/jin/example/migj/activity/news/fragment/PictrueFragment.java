package jin.example.migj.activity.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import jin.example.migj.R;

/**
 * One full-screen photo of ShowBigPictrues' pager.
 */
public class PictrueFragment extends Fragment {

	/**
	 * The pager restores its pages through this constructor after a rotation, with the url kept in
	 * the arguments.
	 */
	public PictrueFragment() {
	}

	public PictrueFragment(String imageUrl) {
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scale_pic_item, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.scale_pic_item);
		ImageLoader.getInstance().displayImage(getArguments().getString("url"), image);
		return view;
	}
}

/*
 * Shows a grid of images from a list of path or URL strings, handing each string to Universal
 * Image Loader's shared instance to load into the cell's ImageView. That loader must be
 * initialised before the first getView, since displayImage needs a configured instance. An
 * ImageOnClickListener can be stored and read back through the getter and setter.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jin.example.migj.R;

public class FaultPhotoGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference; getCount and getItem read it directly, so changes show on the next
	 * refresh.
	 */
	private ArrayList<String> mImagePathList;
	private ImageOnClickListener mImageOnClickListener;
	
	public FaultPhotoGridViewAdapter(Context context, ArrayList<String> imagePathList){
		this.mContext = context;
		this.mImagePathList = imagePathList;
		this.mInflater = LayoutInflater.from(mContext);
	
	}
	
	@Override
	public int getCount() {
		return mImagePathList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the path string at that position, which is the same value passed to the image
		// loader.
		return mImagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so the holder is never
		// stored as a tag and lives only for this call.
		PhotoHolder holder = new PhotoHolder();
		convertView = mInflater.inflate(R.layout.layout_image, parent, false);
		holder.photoImg = (ImageView) convertView.findViewById(R.id.itemPhotoImageView);
		ImageLoader.getInstance().displayImage(mImagePathList.get(position), holder.photoImg);
		return  convertView;
	}
	
	 public class PhotoHolder {
	        private ImageView photoImg;
	    }
	 
	 public ImageOnClickListener getImageOnClickListener() {
	        return mImageOnClickListener;
	    }

	    public void setImageOnClickListener(ImageOnClickListener imageOnClickListener) {
	        mImageOnClickListener = imageOnClickListener;
	    }

	    public interface ImageOnClickListener {
	        public void onAddClick();
	    }
}

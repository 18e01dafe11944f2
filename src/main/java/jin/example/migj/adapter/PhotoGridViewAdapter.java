/*
 * Feeds a grid of image paths in which the last path in the list is drawn as an add button instead
 * of a picture. Every other path is loaded through Universal Image Loader's shared instance.
 * Tapping the add tile calls the registered ImageOnClickListener, if one is set.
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

public class PhotoGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mImagePathList;
    private ImageOnClickListener mImageOnClickListener;

    public PhotoGridViewAdapter(Context context, ArrayList<String> imagePathList){
        mContext = context;
        mImagePathList = imagePathList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // With exactly four paths, one is hidden. The count is 3, covering positions 0 to 2, and
        // the add test would need position 3, so all three tiles are images and no add tile
        // appears.
        if(mImagePathList.size() == 4) {
            return mImagePathList.size() - 1;
        }
        return mImagePathList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImagePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view and ignores convertView, so no row is recycled.
        PhotoHolder holder = new PhotoHolder();
        convertView = mInflater.inflate(R.layout.layout_image, parent, false);
        holder.photoImg = (ImageView)convertView.findViewById(R.id.itemPhotoImageView);
        // Only the position equal to size minus one becomes the add tile; for example, with two
        // paths, position 1 shows the add icon.
        if(mImagePathList.size() == position+1) {
            holder.photoImg.setImageResource(R.drawable.fault_icon_ddpiture);
            holder.photoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The listener is read at click time, so one set after the view was built
                    // still works; while it is null the tap does nothing.
                    if(mImageOnClickListener!=null){
                        mImageOnClickListener.onAddClick();
                    }
                }
            });
        } else {
            ImageLoader.getInstance().displayImage(mImagePathList.get(position), holder.photoImg);
        }
        return convertView;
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
        void onAddClick();
    }

}

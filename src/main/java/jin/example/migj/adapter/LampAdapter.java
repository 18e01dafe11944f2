/*
 * Lists DeviceEntty items, each with a name TextView and a state image, reusing rows through a
 * holder kept in the row's tag. The shown name is the device's own name unless an entry in a
 * second list has a matching type id, whose name then replaces it. Both views get the same
 * externally supplied click listener and carry their DeviceEntty as a tag under R.id.key_recId, so
 * one listener can tell which device and which view was tapped.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.DeviceEntty;

public class LampAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DeviceEntty> mList;
	/**
	 * Lookup table of display names, matched by getTypeId against each device's getTypeIds.
	 */
	private List<DeviceEntty> mNameList;
	private Context mContext;
	public LampAdapter(Context context,List<DeviceEntty> list,List<DeviceEntty> nameList){
		this.mContext = context;
		this.mList = list;
		this.mNameList = nameList;
		mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LampHolder holder;
		// The holder is built once per inflated row and kept as its tag, so recycled rows skip the
		// view lookups.
		if(convertView == null){
			holder = new LampHolder();
			convertView = mInflater.inflate(R.layout.layout_lamp, parent, false);
			holder.deviceName = (TextView) convertView.findViewById(R.id.name);
			holder.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
			convertView.setTag(holder);
		}else{
			holder = (LampHolder) convertView.getTag();
		}
		if(mList.size() > 0 && mList !=null){
			DeviceEntty info = mList.get(position);
			String typeId= info.getTypeIds();
			String lampName = info.getName();
			holder.deviceName.setText(lampName);
			// Every entry whose type id equals the device's overwrites the text, so the last match
			// wins: device typeIds "3" named "Lamp" with entries ("3","Hall") then ("3","Bed")
			// shows "Bed". With no match the device's own name stays.
			if(mNameList.size()>0){
			for (int i = 0; i < mNameList.size(); i++) {
				String nameId = mNameList.get(i).getTypeId();
				if(nameId.equals(typeId)){
					String  name= mNameList.get(i).getName();
					holder.deviceName.setText(name);
				}
			}
			}else{
				// With an empty name list the text is set again to the device's own name, which it
				// already shows.
				if(!TextUtils.isEmpty(typeId)){
					holder.deviceName.setText(lampName);
				}
			}
			// The listener in effect at bind time is attached; setting a new one only reaches rows
			// bound afterwards.
			holder.deviceName.setOnClickListener(mOnclickBtnListener);
			holder.deviceName.setTag(R.id.key_recId, info);
			holder.stateImg.setOnClickListener(mOnclickBtnListener);
			holder.stateImg.setTag(R.id.key_recId, info);
		}
		
		return convertView;
	}

	private View.OnClickListener mOnclickBtnListener;
	
	public View.OnClickListener getmOnclickBtnListener() {
		return mOnclickBtnListener;
	}
	public void setmOnclickBtnListener(View.OnClickListener mOnclickBtnListener) {
		this.mOnclickBtnListener = mOnclickBtnListener;
	}
	
	 public class LampHolder {
	        private TextView deviceName;
	        private ImageView stateImg;
	    }
}

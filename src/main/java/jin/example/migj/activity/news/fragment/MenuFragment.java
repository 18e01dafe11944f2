/*
 * Builds a list of ten sample dishes in code and shows it through MenuAdapter; it fetches nothing.
 */
package jin.example.migj.activity.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.MenuAdapter;
import jin.example.migj.entty.GoodsEntty;

public class MenuFragment extends Fragment{
	private View mView;
	
	/**
	 * Filled once in initView and then passed to the adapter, which supplies the list rows.
	 */
	private List<GoodsEntty> mList;
	
	private ListView mMenuListView;
	
	private MenuAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_menu, container, false);
		initView();
		return mView;
	}

	private void initView() {
		mList = new ArrayList<GoodsEntty>();
		// Item i gets its index appended to the name, description and sales text.
		for(int i = 0;i < 10; i++){
			GoodsEntty info = new GoodsEntty();
			info.setGoodsName("红烧排骨" + i);
			info.setGoodsDescribe("健康猪"  + i);
			info.setSalesVolume("月销售" +  i + "份");
			// The price is the index followed by "8" as text; for example, i = 3 gives "38" and i
			// = 0 gives "08".
			info.setGoodsPrice(i + "8");
			mList.add(info);
		}
		mMenuListView = (ListView) mView
				.findViewById(R.id.menuListView);
		
		mAdapter = new MenuAdapter(getActivity(), mList);
		mMenuListView.setAdapter(mAdapter);
		
	}
}

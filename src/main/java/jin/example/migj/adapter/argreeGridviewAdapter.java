/*
 * Fills grid cells from a list of argreeEntty records using the layout id passed to the
 * constructor. Each cell shows the record's message and a checked or unchecked icon chosen by its
 * chex flag. getView inflates a fresh view on every call and stores the looked-up views in shared
 * fields. getCount and getView also print to standard output.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.argreeEntty;

public class argreeGridviewAdapter extends BaseAdapter {
	public List<argreeEntty> argreeEntty;
	private LayoutInflater layoutInflater;
	private ImageView chex;
	private TextView gridviewMessage;
	public Context context;
	private int res;

	public argreeGridviewAdapter(Context context, int res,
			List<argreeEntty> argreeEntty) {
		super();
		this.argreeEntty = argreeEntty;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.res = res;
	}

	@Override
	public int getCount() {
		System.out.println("意见反馈数据测试--》" + argreeEntty.size());
		return argreeEntty.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null root, the inflated layout's own root layout_ attributes are dropped, and
		// convertView is not reused.
		View view = layoutInflater.inflate(res, null);// 用布局资源id生成条目视图
		gridviewMessage = (TextView) view.findViewById(R.id.gridviewMessage); // 意见反馈数据
		chex = (ImageView) view.findViewById(R.id.chex); // 选中状态图标

		// A true chex shows R.drawable.checked, and false shows R.drawable.unchecked.
		if (argreeEntty.get(position).chex) {
			chex.setImageResource(R.drawable.checked);
		} else {
			chex.setImageResource(R.drawable.unchecked);
		}

		gridviewMessage.setText(argreeEntty.get(position).message);
		System.out.println("意见反馈数据测试--》" + argreeEntty.get(position).message);
		return view;
	}

}

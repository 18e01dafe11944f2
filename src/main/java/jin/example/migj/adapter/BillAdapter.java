/*
 * Binds a list of bills to rows of an AdapterView, filling an icon by bill type, a building-room
 * label, start and end dates, remarks, a pay time, an amount and a payment hint. Each getView
 * looks the row's views up again into shared fields and fills them at once, so those fields only
 * ever hold the row bound last. Tapping a row opens one of two payment screens, chosen by
 * order_style, passing the bill's id and payment_type as extras. It then sets the static
 * BillFragment.payis to true.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.activity.BillPayActivity;
import jin.example.migj.activity.BillPayWaterActivity;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.fragment.BillFragment;

public class BillAdapter extends BaseAdapter {
	/**
	 * Starts empty but the constructor replaces it with the caller's list reference, so counts and
	 * rows follow that list.
	 */
	List<BillEntty> billEntties = new ArrayList<BillEntty>();
	Context context;
	/**
	 * Reassigned from the current row in every getView; they carry no per-row state between calls.
	 */
	private TextView bill_tip, bill_startime, bill_endtime, paytime,
			bill_money, remarksText, pay_style;
	private ImageView pay_stutas;
	private RelativeLayout remarksLayout;
	public BillAdapter(Context context, List<BillEntty> list) {
		this.context = context;
		this.billEntties = list;
	}

	private LinearLayout bill_lay;
	@Override
	public int getCount() {
		return billEntties.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself boxed as an Integer, not the BillEntty at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		// A recycled row is reused as is; only a missing one is inflated, with the parent
		// supplying layout params but not attached.
		if (convertview == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertview = inflater.inflate(R.layout.bill_item, parent, false);
		}
		bill_tip = (TextView) convertview.findViewById(R.id.bill_tip);
		bill_startime = (TextView) convertview.findViewById(R.id.bill_startime);
		bill_endtime = (TextView) convertview.findViewById(R.id.bill_endtime);
		paytime = (TextView) convertview.findViewById(R.id.paytime);
		bill_lay = (LinearLayout) convertview.findViewById(R.id.bill_lay);
		bill_money = (TextView) convertview.findViewById(R.id.bill_money);
		remarksText = (TextView) convertview.findViewById(R.id.remarksText);
		pay_style = (TextView) convertview.findViewById(R.id.pay_style);
		pay_stutas = (ImageView) convertview.findViewById(R.id.pay_stutas);
		remarksLayout = (RelativeLayout) convertview
				.findViewById(R.id.remarksLayout);
		// With a null order_style neither the icon nor the bill_tip text is set, so a recycled row
		// keeps what it last showed.
		if (billEntties.get(position).order_style != null) {
			if (billEntties.get(position).order_style.equals("1")) {// 账单类型
																	// 1.租金
																	// 2.水电
				pay_stutas.setBackgroundResource(R.drawable.bill_rent);
				// Both branches build the same label, building_name + "-" + roomnNumber (building
				// "A", room "101" gives "A-101"); only the icon differs.
				bill_tip.setText(billEntties.get(position).building_name + "-"
						+ billEntties.get(position).roomnNumber);
			} else {
				pay_stutas.setBackgroundResource(R.drawable.bill_hydropower);
				bill_tip.setText(billEntties.get(position).building_name + "-"
						+ billEntties.get(position).roomnNumber);
			}
		}

		String startTime = billEntties.get(position).timeStart;
		// A non-empty time needs at least 10 characters. Only the first 10 are shown, so
		// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd". An empty time shows nothing.
		if (startTime.length() > 0) {
			bill_startime.setText(startTime.substring(0, 10));
		} else {
			bill_startime.setText("");
		}
		String endTime = billEntties.get(position).timeEnd;
		if (endTime.length() > 0) {
			bill_endtime.setText(endTime.substring(0, 10));
		} else {
			bill_endtime.setText("");
		}

		String remarks = billEntties.get(position).remarks;
		// A missing remark arrives as the literal text "null", which hides the remarks block; any
		// other text is shown. A real null here would throw.
		if (remarks.equals("null")) {
			remarksLayout.setVisibility(View.GONE);
		} else {
			remarksLayout.setVisibility(View.VISIBLE);
			remarksText.setText(remarks);
		}
		String payTime = "";
		// add_time is preferred and addtime is the fallback; a non-empty value needs at least 16
		// characters and is cut to "yyyy-MM-dd HH:mm". When both are empty the pay time is blank.
		if (billEntties.get(position).add_time.length() > 0) {
			payTime = billEntties.get(position).add_time.substring(0, 16);
		} else if (billEntties.get(position).addtime.length() > 0) {
			payTime = billEntties.get(position).addtime.substring(0, 16);
		}

		paytime.setText(payTime);
		bill_money.setText(billEntties.get(position).rent_total_cost
				+ billEntties.get(position).electric_total_money);
		// Only payment_type "1" shows the prompt to pay promptly; every other value shows the
		// offline-payment text.
		if (billEntties.get(position).payment_type.equals("1")) {
			pay_style.setText("请及时支付");
		} else {
			pay_style.setText("选择线下支付");
		}

		// A new listener replaces the old one on each bind, and the final position it captures
		// picks the bill at click time.
		bill_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// payment_type 1在线支付
				// Rent bills send order_id and other bills (a null order_style too) send
				// we_order_id, both under the key "order_id".
				if ("1".equals(billEntties.get(position).order_style)) {
					context.startActivity(new Intent(context,
							BillPayActivity.class).putExtra("order_id",
							billEntties.get(position).order_id).putExtra(
							"payment_type",
							billEntties.get(position).payment_type));
					BillFragment.payis=true;
				} else {
					context.startActivity(new Intent(context,
							BillPayWaterActivity.class).putExtra("order_id",
							billEntties.get(position).we_order_id).putExtra(
							"payment_type",
							billEntties.get(position).payment_type));
					BillFragment.payis=true;
				}
			}
		});

		return convertview;
	}

	public interface BillInterface {
		void billClic(int position);
	}
}

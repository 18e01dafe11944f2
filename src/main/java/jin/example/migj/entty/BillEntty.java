/*
 * Serializable record of a bill's order and user identifiers, building and room references, water
 * and electricity readings, prices and totals, rent and property amounts, payment fields and a
 * time range. Every field is public. Each getter and setter pair only reads or writes that same
 * field, so direct access and the accessors reach the same value.
 */
package jin.example.migj.entty;

import java.io.Serializable;

public class BillEntty implements Serializable {

	/**
	 * The serialization id is fixed at 1, so streams written earlier stay readable only while the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String order_id;
	public String we_order_id;
	public String tenant_user_id;
	public String rent_total_cost;
	public String order_sn;
	public String repairName;
	public String building_id;
	public String roomId;
	public String building_name;
	public String examine;
	public String add_time;
	public String order_style;
	/**
	 * This is the only numeric field. Every other value, including the readings, prices and
	 * totals, is kept as text, so callers must parse them before doing any arithmetic.
	 */
	public int w_e_remark;
	public String remarks;
	public String water_pre_cubic_number;
	public String water_now_cubic_number;
	public String water_total_cubic_number;
	public String water_price;
	public String water_total_money;
	public String electric_pre_number;
	public String electric_now_number;
	public String electric_total_number;
	public String electric_price;
	public String electric_total_money;

	public String pay_status;
	public String payment_type;

	/**
	 * These accessors appear before the roomnNumber declaration, which Java allows because field
	 * lookup does not depend on declaration order.
	 */
	public String getRoomnNumber() {
		return roomnNumber;
	}

	public void setRoomnNumber(String roomnNumber) {
		this.roomnNumber = roomnNumber;
	}

	public String roomnNumber;

	public String property_fee;
	public String property_net;
	public String rent;
	public String addtime;
	public String timeEnd;
	public String timeStart;
	public String landlord_user_id;
	public String pressure;

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public String getRent() {
		return rent;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public String getProperty_fee() {
		return property_fee;
	}

	public void setProperty_fee(String property_fee) {
		this.property_fee = property_fee;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getWater_total_money() {
		return water_total_money;
	}

	public void setWater_total_money(String water_total_money) {
		this.water_total_money = water_total_money;
	}

	public String getRent_total_cost() {
		return rent_total_cost;
	}

	public void setRent_total_cost(String rent_total_cost) {
		this.rent_total_cost = rent_total_cost;
	}

	public String getProperty_net() {
		return property_net;
	}

	public void setProperty_net(String property_net) {
		this.property_net = property_net;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}

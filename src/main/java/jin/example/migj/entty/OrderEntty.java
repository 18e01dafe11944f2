/*
 * Plain string holder read by three adapters: OrderAdapter uses the name and start time,
 * UnRecordAdapter adds the price, and AddressAdapter uses contact, title, phone and address.
 * Getters and setters pass values through unchanged, with no checks.
 */
package jin.example.migj.entty;

/**
 * 订餐的订单，也用作送餐地址（联系人、性别、电话、地址）。
 */
public class OrderEntty {
	private String orderName;
	private String orderStartTime;
	private String orderPrice; /* 带单位的价格文字，如"26元" */
	private String address;
	private String phone;
	private String sex; /* 先生 / 女士 */
	private String contacts;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderStartTime() {
		return orderStartTime;
	}

	public void setOrderStartTime(String orderStartTime) {
		this.orderStartTime = orderStartTime;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
}

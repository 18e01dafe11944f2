/*
 * Serializable room record holding building details, lease times, landlord and tenant ids, rent
 * and other descriptive strings, plus a list of RoomImgaeEntty images. All fields are public, and
 * most have a getter and setter that only read or write the field, so direct access and the
 * accessors are interchangeable. Three room identifiers sit side by side: the int roomId and the
 * strings roomIds and roomIdS.
 */
package jin.example.migj.entty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomEntty implements Serializable
{
	/**
	 * The serialization id is fixed at 1, so Java deserialization accepts older streams only while
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String buildingName;
	public String pressure;
	public String add_time;
	public String mobile;
	public String name;
	public String buildingId;
	public String buildingAddress;
	public String suites_code;
	public String buildingNumber;
	public String lease_start_time;
	public String lease_end_time;
	public String suites_layer;
	public String landlord_user_id;
	public String tenant_user_id;
	public String edittime;
	public String desces;
	/**
	 * roomRent and the other room figures are strings, so any arithmetic on them needs parsing
	 * first.
	 */
	public String roomRent;
	public String roomPeiz;
	public String roomMj;
	public String nextPay;
	public String roomCy;
	public String roomYa;
	
	/**
	 * suiteCodes is separate from suites_code. getSuiteCodes and setSuiteCodes touch only
	 * suiteCodes.
	 */
	public String suiteCodes;

	public String getSuiteCodes()
	{
		return suiteCodes;
	}
	
	
	
	public String roomType;
	/**
	 * Starts as an empty list, so getImagelist returns a usable list unless setImagelist has
	 * stored null. The setter stores the list it is given.
	 */
	public List<RoomImgaeEntty> imagelist = new ArrayList<RoomImgaeEntty>();

	/**
	 * Kept as an int, unlike roomIds and roomIdS, so a string id must be parsed before it can go
	 * through setRoomId.
	 */
	public int roomId;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	
	/**
	 * getRoomIds and getRoomIdS differ only in the case of the last letter and reach different
	 * fields. A one-letter slip silently reads or writes the other value.
	 */
	public String getRoomIds() {
		return roomIds;
	}
	public void setRoomIds(String roomIds) {
		this.roomIds = roomIds;
	}
	public String getRoomIdS() {
		return roomIdS;
	}
	public void setRoomIdS(String roomIdS) {
		this.roomIdS = roomIdS;
	}
	public String roomIds;
	public String roomIdS;
	
	public String getRoomNum() {
		return roomNum;
	}

	public String getRoomYa() {
		return roomYa;
	}

	public void setRoomYa(String roomYa) {
		this.roomYa = roomYa;
	}

	public String getRoomCy() {
		return roomCy;
	}

	public void setRoomCy(String roomCy) {
		this.roomCy = roomCy;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	/**
	 * Declared after its accessors; Java resolves the field regardless of declaration order.
	 */
	public String roomNum;

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getRoomMj() {
		return roomMj;
	}

	public void setRoomMj(String roomMj) {
		this.roomMj = roomMj;
	}

	public String getRoomRent() {
		return roomRent;
	}

	public void setRoomRent(String roomRent) {
		this.roomRent = roomRent;
	}

	public String getRoomPeiz() {
		return roomPeiz;
	}

	public void setRoomPeiz(String roomPeiz) {
		this.roomPeiz = roomPeiz;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getSuites_code() {
		return suites_code;
	}

	public void setSuites_code(String suites_code) {
		this.suites_code = suites_code;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getEdittime() {
		return edittime;
	}

	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}

	public String getLease_start_time() {
		return lease_start_time;
	}

	public void setLease_start_time(String lease_start_time) {
		this.lease_start_time = lease_start_time;
	}

	public String getLease_end_time() {
		return lease_end_time;
	}

	public void setLease_end_time(String lease_end_time) {
		this.lease_end_time = lease_end_time;
	}

	public List<RoomImgaeEntty> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<RoomImgaeEntty> imagelist) {
		this.imagelist = imagelist;
	}

	public String getDesces() {
		return desces;
	}

	public void setDesces(String desces) {
		this.desces = desces;
	}

	public String getTenant_user_id() {
		return tenant_user_id;
	}

	public void setTenant_user_id(String tenant_user_id) {
		this.tenant_user_id = tenant_user_id;
	}

	public String getSuites_layer() {
		return suites_layer;
	}

	public void setSuites_layer(String suites_layer) {
		this.suites_layer = suites_layer;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public String getBuildingAddress() {
		return buildingAddress;
	}

	public void setBuildingAddress(String buildingAddress) {
		this.buildingAddress = buildingAddress;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	
	
	
	public String getBuildingNumber() {
		return buildingNumber;
	}

	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}

	public String getLandlord_user_id() {
		return landlord_user_id;
	}

	public void setLandlord_user_id(String landlord_user_id) {
		this.landlord_user_id = landlord_user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Static accessor for the serialization constant. It reads no instance state and always
	 * returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getNextPay() {
		return nextPay;
	}

	public void setNextPay(String nextPay) {
		this.nextPay = nextPay;
	}

	/**
	 * This setter sits far from getSuiteCodes, but the two together form the accessor pair for
	 * suiteCodes.
	 */
	public void setSuiteCodes(String suiteCodes) {
		this.suiteCodes = suiteCodes;
	}

}

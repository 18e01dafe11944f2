/*
 * Serializable record of water and electricity figures: previous, current and used amounts, a
 * further value for each (waterme, eleme), the two money amounts and a combined one. It also holds
 * a period, room and building references, two url strings and a count string. Every value is a
 * String, and each getter and setter pair only reads or writes its public field.
 */
package jin.example.migj.entty;

import java.io.Serializable;

public class WateleEntty implements Serializable {

	/**
	 * The serialization id is fixed at 1, so serialized copies stay readable only while the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Readings are text, and nothing here derives userwater or userele from them. A usage such as
	 * nowwater minus lastwater has to be parsed and computed by the caller.
	 */
	public String lastwater;
	public String nowwater;
	public String userwater;
	public String waterme;
	public String lastele;
	public String nowele;
	public String userele;
	public String eleme;

	public String getWatermoney() {
		return watermoney;
	}

	public void setWatermoney(String watermoney) {
		this.watermoney = watermoney;
	}

	public String getElemoney() {
		return elemoney;
	}

	public void setElemoney(String elemoney) {
		this.elemoney = elemoney;
	}

	public String watermoney;
	public String elemoney;

	public String getStarTime() {
		return starTime;
	}

	public void setStarTime(String starTime) {
		this.starTime = starTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * starTime is used as spelled. getStarTime and setStarTime are its only accessors.
	 */
	public String starTime;
	public String endTime;

	public String getLastwater() {
		return lastwater;
	}

	public void setLastwater(String lastwater) {
		this.lastwater = lastwater;
	}

	public String getNowwater() {
		return nowwater;
	}

	public void setNowwater(String nowwater) {
		this.nowwater = nowwater;
	}

	public String getUserwater() {
		return userwater;
	}

	public void setUserwater(String userwater) {
		this.userwater = userwater;
	}

	public String getWaterme() {
		return waterme;
	}

	public void setWaterme(String waterme) {
		this.waterme = waterme;
	}

	public String getLastele() {
		return lastele;
	}

	public void setLastele(String lastele) {
		this.lastele = lastele;
	}

	public String getNowele() {
		return nowele;
	}

	public void setNowele(String nowele) {
		this.nowele = nowele;
	}

	public String getUserele() {
		return userele;
	}

	public void setUserele(String userele) {
		this.userele = userele;
	}

	public String getEleme() {
		return eleme;
	}

	public void setEleme(String eleme) {
		this.eleme = eleme;
	}

	public String getElewaterMoney() {
		return elewaterMoney;
	}

	public void setElewaterMoney(String elewaterMoney) {
		this.elewaterMoney = elewaterMoney;
	}

	public String elewaterMoney;
	public String wateleId;
	public String roomId;
	public String roomnNumber;

	public String getWateleId() {
		return wateleId;
	}

	public void setWateleId(String wateleId) {
		this.wateleId = wateleId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomnNumber() {
		return roomnNumber;
	}

	public void setRoomnNumber(String roomnNumber) {
		this.roomnNumber = roomnNumber;
	}

	public String getBuilding_id() {
		return building_id;
	}

	public void setBuilding_id(String building_id) {
		this.building_id = building_id;
	}

	public String getBuilding_name() {
		return building_name;
	}

	public void setBuilding_name(String building_name) {
		this.building_name = building_name;
	}

	/**
	 * building_id is a String here but an int in UnLockEntty, so values passed between the two
	 * need converting.
	 */
	public String building_id;
	public String building_name;
	public String water_url;

	public String getWater_url() {
		return water_url;
	}

	public void setWater_url(String water_url) {
		this.water_url = water_url;
	}

	public String getEle_url() {
		return ele_url;
	}

	public void setEle_url(String ele_url) {
		this.ele_url = ele_url;
	}

	public String ele_url;
	/**
	 * water_ele_counts has no getter or setter and is reached only through the public field.
	 */
	public String water_ele_counts;

}

/*
 * Four-string holder for a suite's Wi-Fi details, with one getter and one setter per field and no
 * checks; an unset field reads as null.
 */
package jin.example.migj.entty;

/**
 * 套间的WiFi账号密码
 */
public class WiFiEntty {
	private String suite; /* 套间号 */
	private String houses; /* 楼盘 */
	private String wifiName;
	private String wifiPwd;

	public String getSuite() {
		return suite;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	public String getHouses() {
		return houses;
	}

	public void setHouses(String houses) {
		this.houses = houses;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiPwd() {
		return wifiPwd;
	}

	public void setWifiPwd(String wifiPwd) {
		this.wifiPwd = wifiPwd;
	}
}

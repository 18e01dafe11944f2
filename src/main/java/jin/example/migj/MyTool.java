/*
 * Validates a mobile number string with one regex; null yields false.
 */
package jin.example.migj;

public class MyTool {

	/**
	 * 验证手机号：11位，1开头，第二位3-9
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}

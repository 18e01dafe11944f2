/*
 * Tells whether a string is null or holds only whitespace.
 */
package jin.example.migj;

public class ExampleUtil {

	/**
	 * null或只有空白时为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}

/*
 * Copies the status code and the result text out of a payment result map; a missing key leaves
 * that field null.
 */
package jin.example.migj.pay;

import java.util.Map;

/**
 * 支付宝支付结果。PayTask.payV2 返回的 Map 里有 resultStatus、result、memo 三项。
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	/**
	 * 9000 订单支付成功，6001 用户中途取消。
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * 同步返回需要验证的信息
	 */
	public String getResult() {
		return result;
	}
}

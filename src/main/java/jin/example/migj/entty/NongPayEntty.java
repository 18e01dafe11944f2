/*
 * Public string fields with no behaviour; being Serializable with a fixed serialVersionUID, an
 * instance can be put whole into an Intent or Bundle.
 */
package jin.example.migj.entty;

import java.io.Serializable;

/**
 * 银行签名接口返回的支付参数，原样拼进 PayNongActivity 提交给银行的报文。
 */
public class NongPayEntty implements Serializable {

	private static final long serialVersionUID = 1L;
	public String acctNo;
	public String currencyType;
	public String custmerIP;
	public String encode;
	public String frontNotifyUrl;
	public String locale;
	public String merNo;
	public String notifyUrl;
	public String orderAmt;
	public String orderDesc;
	public String orderNo;
	public String orderTime;
	public String orderTimeOut;
	public String signature;
	public String signType;
	public String subMerNo;
	public String transType;
	public String version;
	public String tonkid; /* 银行的tokenId */
	public String name;
	public String idCardNum;
	public String subMerType;
}

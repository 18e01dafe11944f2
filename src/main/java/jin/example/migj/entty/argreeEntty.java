package jin.example.migj.entty;

/**
 * 意见反馈数据模型
 *
 */
public class argreeEntty {
	public String message;//意见反馈的消息
	/**
	 * Starts false, so the adapter shows the unchecked icon until this is set.
	 */
	public boolean chex = false;//是否选中
	public String feedbaceId; /*意见反馈的id*/
}

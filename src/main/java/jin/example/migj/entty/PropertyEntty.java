package jin.example.migj.entty;

/**
 * 通知公告数据模型，物管通知和系统通知共用。
 */
public class PropertyEntty {
	public String messageId; /* 通知的id */
	public String message; /* 标题 */
	public String content; /* 内容，只有详情页才有 */
	public String time; /* 发布时间 yyyy-MM-dd HH:mm:ss */
	public String status; /* 1：未读 2：已读 */
	public String stytle; /* 1：物管通知 2：系统通知 */
}

package jin.example.migj.entty;

import java.io.Serializable;

/**
 * 套间图片。RoomEntty 的 imagelist 随房间一起序列化传递，所以这里也要 Serializable。
 */
public class RoomImgaeEntty implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String thumb_url; /* 缩略图 */
	public String url; /* 原图 */
	public String suites_id;
}

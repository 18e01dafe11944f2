package jin.example.migj.entty;

import java.io.Serializable;

/**
 * 发现页的闲置物品（商品）数据模型，列表点击后整个对象放进 Intent 传给 RandDetailsActivity。
 */
public class RandEntty implements Serializable {

	private static final long serialVersionUID = 1L;
	public String addtime; /* 发布时间 yyyy-MM-dd HH:mm:ss */
	public String classification; /* 分类 */
	public String descs; /* 描述 */
	public String username; /* 发布人的电话号码 */
	/**
	 * Both stay null when the item has no images_list.
	 */
	public String thumb_url;
	public String url;
	public String name;
	public String price;
	public String randId; /* 商品id */
	public String user_id;
	public int stactivity; /* 1：从我的发布进入 */
	public int hide; /* 0：未收藏 1：已收藏（product_hide） */
}

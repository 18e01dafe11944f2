/*
 * Plain holder for one dish's name, description, sales text and price, all strings; MenuAdapter
 * reads them for a row and adds the currency sign to the price.
 */
package jin.example.migj.entty;

/**
 * 订餐菜单里的一道菜
 */
public class GoodsEntty {
	private String goodsName;
	private String goodsDescribe;
	private String salesVolume; /* 月销量文字，如"月销售3份" */
	private String goodsPrice;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDescribe() {
		return goodsDescribe;
	}

	public void setGoodsDescribe(String goodsDescribe) {
		this.goodsDescribe = goodsDescribe;
	}

	public String getSalesVolume() {
		return salesVolume;
	}

	public void setSalesVolume(String salesVolume) {
		this.salesVolume = salesVolume;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
}

package jin.example.migj.entty;

/**
 * 智能设备（灯、空调等）。da 是设备的mac地址，cType 是控制类型。
 */
public class DeviceEntty {
	private String da;
	private String typeId; /* 设备类型 */
	private String typeIds; /* 设备列表里用来找名称的类型 */
	private String cType;
	private String name;

	/**
	 * Nothing sets typeIds, so this returns null.
	 */
	public String getTypeIds() {
		return typeIds;
	}

	public String getName() {
		return name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setDa(String da) {
		this.da = da;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}
}

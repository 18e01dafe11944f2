/*
 * Public-field record pairing building and suite ids with their names and a checked flag that
 * starts false.
 */
package jin.example.migj.entty;

public class UnLockEntty {
	public int building_id;
	public String buildingName;
	public int suites_id; /* 套房的id */
	public String suites_number; /* 套房的号码 */
	public boolean checked;
}

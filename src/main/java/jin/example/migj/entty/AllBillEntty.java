/*
 * Pairs a stapy string with a BillEntty list that starts out empty.
 */
package jin.example.migj.entty;

import java.util.ArrayList;
import java.util.List;

public class AllBillEntty {
	public String stapy;
	public List<BillEntty> billEnttyies = new ArrayList<BillEntty>();
}

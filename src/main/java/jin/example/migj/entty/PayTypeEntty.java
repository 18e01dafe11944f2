/*
 * Public-field record of an int id, name and type strings, and a click__status flag that starts
 * false.
 */
package jin.example.migj.entty;

public class PayTypeEntty {
	public int id;
	public String name;
	public String type;
	public boolean click__status;
}

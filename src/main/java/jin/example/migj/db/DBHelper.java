/*
 * Opens the database file migj.db at version 2. On first creation it builds a device table with
 * four text columns.
 */
package jin.example.migj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {


	public DBHelper(Context context) {
		super(context, "migj.db", null, 2);

	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		// With if not exists, the statement leaves an existing device table untouched.
		String devicesql= "create table if not exists device(wifiName varchar(15)," +
				"mac varchar(50),controltype varchar(15),type varchar(10))";
		db.execSQL(devicesql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

}

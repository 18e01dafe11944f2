/*
 * Wraps the device table of DBHelper's database. open creates a helper and a writable database
 * that insertInfo, updateInfo, deleteTable and find all use, so open must run first, and close
 * needs a prior open. insertInfo adds a row without checking for an existing wifiName, so find can
 * return several records and updateInfo rewrites every matching row.
 */
package jin.example.migj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.entty.DeviceEntty;

/**
 * 数据库的dao
 */
public class DeviceDao {
	DBHelper dbhelper;
	SQLiteDatabase db;
	Context c;

	public DeviceDao(Context c) {
		this.c = c;
	}

	public boolean open() {
		dbhelper = new DBHelper(c);
		db = dbhelper.getWritableDatabase();
		return db != null;
	}

	public void close() {
		dbhelper.close();
	}

	public void insertInfo(String wifiName, String mac, String controltype,
			String type) {

		String sql = "insert into device(wifiName,mac,controltype,type) values(?,?,?,?)";
		db.execSQL(sql, new Object[] { wifiName, mac, controltype, type });

	}

	// 更新数据
	public void updateInfo(String mac, String controltype, String type,
			String wifiName) {

		String sql = "update device set mac=?,controltype=?,type=? where wifiName=?";
		db.execSQL(sql, new Object[] { mac, controltype, type, wifiName });
		
	}

	public void deleteTable() {
		String sql = "delete from device";
		db.execSQL(sql);
	}

	public List<DeviceEntty> find(String wifiName) {

		List<DeviceEntty> list = new ArrayList<DeviceEntty>();
		list.clear();

		String sql = "select * from device where wifiName=?";

		Cursor cur = db.rawQuery(sql, new String[] { wifiName });
		while (cur.moveToNext()) {
			DeviceEntty info = new DeviceEntty();
			// Only the mac, type and controltype columns are copied into each entity. The wifiName
			// column is not read back.
			info.setDa(cur.getString(cur.getColumnIndex("mac")));
			info.setTypeId(cur.getString(cur.getColumnIndex("type")));
			info.setcType(cur.getString(cur.getColumnIndex("controltype")));
			list.add(info);
		}
		return list;
		
	}
}

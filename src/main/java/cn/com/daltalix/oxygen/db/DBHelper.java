/*
 * Opens the pulseOxygen.db SQLite database at schema version 1 through ORMLite and keeps the
 * EquipmentInfo and Recorders tables in it. Creating the database only adds tables that are
 * missing. Raising the version drops both tables and builds them again, so every stored row is
 * lost.
 */
package cn.com.daltalix.oxygen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.daltalix.oxygen.entity.EquipmentInfo;
import cn.com.daltalix.oxygen.entity.Recorders;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {



	public DBHelper(Context context) {
		super(context,"pulseOxygen.db", null,1);
	}
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, EquipmentInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Recorders.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors such as a missing table; any other SQLException is
			// printed and not rethrown.
			TableUtils.dropTable(connectionSource,EquipmentInfo.class,true);
			TableUtils.dropTable(connectionSource,Recorders.class,true);
			onCreate(sqLiteDatabase,connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

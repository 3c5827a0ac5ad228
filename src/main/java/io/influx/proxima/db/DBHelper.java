/*
 * Defines the SQLite database file and the single cart table that CartDBService reads and writes,
 * with every column stored as varchar text. A fresh install runs onCreate, which builds the table
 * directly at the current schema. An existing database at an older version runs onUpgrade, which
 * calls upgradeSql once for each version step up to VERSION.
 */
package io.influx.proxima.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.influx.library.utils.LogUtils;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "proxima_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. Any new column
     * needs both a matching upgradeSql case and an entry in onCreate, or upgraded and fresh
     * installs end up with different tables.
     */
    private static final int VERSION = 4;
    
    public static final String TABLE_CART = "table_cart";
    
	public static final String ID = "_id";
	public static final String CID = "cid";
	public static final String NAME = "name";
	public static final String TNO = "tno";
	public static final String PIC = "pic";
	public static final String LISTPRICE = "list_price";
	public static final String PRICE = "price";
	public static final String SHIPPINGBASE = "shipping_base";
	public static final String SHIPPINGPLUS = "shipping_plus";
	public static final String DESCRIPTION = "description";
	public static final String AMOUNT = "amount";
	public static final String DISCOUNT = "discount";
	public static final String SELETED = "seleted";
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建购物车数据表
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Create table ") .append(TABLE_CART) .append("(");
		// As the primary key, each product id can appear in at most one cart row.
		stringBuffer.append(ID) .append(" varchar primary key") .append(",");
		stringBuffer.append(CID) .append(" varchar") .append(",");
		stringBuffer.append(NAME) .append(" varchar") .append(",");
		stringBuffer.append(TNO) .append(" varchar") .append(",");
		stringBuffer.append(PIC) .append(" varchar") .append(",");
		stringBuffer.append(LISTPRICE) .append(" varchar") .append(",");
		stringBuffer.append(PRICE) .append(" varchar") .append(",");
		stringBuffer.append(SHIPPINGBASE) .append(" varchar") .append(",");
		stringBuffer.append(SHIPPINGPLUS) .append(" varchar") .append(",");
		stringBuffer.append(DESCRIPTION) .append(" varchar") .append(",");
		stringBuffer.append(AMOUNT) .append(" varchar") .append(",");
		// The default makes rows inserted without a value count as selected, matching the text "1"
		// that querySeletedItems and syncCart test for.
		stringBuffer.append(SELETED) .append(" varchar") .append(" DEFAULT 1") .append(",");
		stringBuffer.append(DISCOUNT) .append(" varchar");
		stringBuffer.append(")");
		LogUtils.i("db.execSQL : "+stringBuffer.toString());
		db.execSQL(stringBuffer.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.i("db oldVersion="+oldVersion+",newVersion="+newVersion);
		if(newVersion > oldVersion){
			// i is pre-incremented, so each call receives the version being reached: going from 2
			// to 4 runs upgradeSql(3) and then upgradeSql(4).
			for(int i=oldVersion; i<newVersion;){
				upgradeSql(db, ++i);
			}
		}
	}
	
	/**
	 * 执行升级到指定版本的数据库SQL语句
	 * @param version 升级到的版本
	 */
	private void upgradeSql(SQLiteDatabase db, int version){
		// Only versions 3 and 4 have steps, so an upgrade from 1 to 2 changes nothing. Case 4 adds
		// seleted with DEFAULT 1, so rows already in the cart become selected.
		switch (version) {
		case 3:
			StringBuffer sb = new StringBuffer();
			sb.append("ALTER TABLE ") .append(TABLE_CART) .append(" ADD ") .append(DISCOUNT) .append(" varchar");
			LogUtils.i("db.upgradeSql : "+sb.toString());
			db.execSQL(sb.toString());
			break;
			
		case 4:
			StringBuffer sb4 = new StringBuffer();
			sb4.append("ALTER TABLE ") .append(TABLE_CART) .append(" ADD ") .append(SELETED) .append(" varchar").append(" DEFAULT 1");
			LogUtils.i("db.upgradeSql : "+sb4.toString());
			db.execSQL(sb4.toString());
			break;
			
		default:
			break;
		}
	}

}

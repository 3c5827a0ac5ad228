/*
 * Keeps a local shopping cart in the SQLite table defined by DBHelper and tells registered
 * observers whenever it changes. Every method opens a writable database from the shared helper,
 * runs its inserts, queries, updates or deletes, and closes the database again. The sqldb and
 * mlist fields only hold the handle and result of the latest call. Each write ends with
 * notifyChanged, so DataSetObserver subclasses such as CartObserver get onChanged. syncCart
 * reconciles selected rows against a list of products by reusing queryCart, update and deleteCart.
 */
package io.influx.proxima.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import io.influx.library.utils.LogUtils;
import io.influx.proxima.model.IndexProducts;

import java.util.ArrayList;
import java.util.List;

public class CartDBService extends DataSetObservable {
	/**
	 * Replaced with a fresh list by each query method; a list already handed to a caller is not
	 * changed by a later query.
	 */
	List<IndexProducts> mlist;
	private  DBHelper helper;
	/**
	 * Valid only inside a single call: each method reassigns it and closes it before returning, so
	 * it must not be used between calls.
	 */
	private SQLiteDatabase sqldb;
	
	public CartDBService(Context con){
		helper = new DBHelper(con);
		LogUtils.i("CartDBService",""+helper);
	}
	
	/**
	 * Adds the product as a new row with amount "1", selected "1" and an empty tno. _id is the
	 * primary key, so inserting an id already present fails and SQLiteDatabase.insert returns -1
	 * instead of the new row id; observers are notified either way.
	 */
	public long insertCart(IndexProducts products) {  
        sqldb = helper.getWritableDatabase();  
        ContentValues values = new ContentValues();
        values.put(DBHelper.ID, products.getId());
        values.put(DBHelper.CID, products.getCid());
        values.put(DBHelper.NAME, products.getName());
        values.put(DBHelper.TNO, "");
        values.put(DBHelper.PIC, products.getPic());
        values.put(DBHelper.LISTPRICE, products.getList_price());
        values.put(DBHelper.PRICE, products.getPrice());
        values.put(DBHelper.SHIPPINGBASE, products.getShipping_base());
        values.put(DBHelper.SHIPPINGPLUS, products.getShipping_plus());
        values.put(DBHelper.DESCRIPTION, products.getDescription());
        values.put(DBHelper.DISCOUNT, products.getDiscount());
        values.put(DBHelper.AMOUNT, "1");
        values.put(DBHelper.SELETED, "1");
        
        long row = sqldb.insert(DBHelper.TABLE_CART, null, values);  
        sqldb.close();  
        this.notifyChanged();
        return row;  
    }  
	
	/**
	 * With id null it reads every row; otherwise only the row whose _id equals id, so the list
	 * then holds at most one item. Each row is copied column by column into a new IndexProducts,
	 * and tno is not read back. An empty table yields an empty list, never null.
	 */
	public List<IndexProducts> queryCart(String id) {
		mlist = new ArrayList<IndexProducts>();
        sqldb = helper.getWritableDatabase();  
        Cursor cursor = null;
        if(id == null)
        	cursor = sqldb.query(DBHelper.TABLE_CART, null, null, null, null, null, null);  
        else
        	cursor = sqldb.query(DBHelper.TABLE_CART, null, "_id=?", new String[]{id}, null, null, null); 

        while (cursor.moveToNext()) {  
            IndexProducts products = new IndexProducts();
            products.setId(cursor.getString(cursor.getColumnIndex(DBHelper.ID)));
            products.setCid(cursor.getString(cursor.getColumnIndex(DBHelper.CID)));
            products.setName(cursor.getString(cursor.getColumnIndex(DBHelper.NAME)));
            products.setPic(cursor.getString(cursor.getColumnIndex(DBHelper.PIC)));
            products.setList_price(cursor.getString(cursor.getColumnIndex(DBHelper.LISTPRICE)));
            products.setPrice(cursor.getString(cursor.getColumnIndex(DBHelper.PRICE)));
            products.setShipping_base(cursor.getString(cursor.getColumnIndex(DBHelper.SHIPPINGBASE)));
            products.setShipping_plus(cursor.getString(cursor.getColumnIndex(DBHelper.SHIPPINGPLUS)));
            products.setDescription(cursor.getString(cursor.getColumnIndex(DBHelper.DESCRIPTION)));
            products.setAmount(cursor.getString(cursor.getColumnIndex(DBHelper.AMOUNT)));
            products.setDiscount(cursor.getString(cursor.getColumnIndex(DBHelper.DISCOUNT)));
            products.setSeleted(cursor.getString(cursor.getColumnIndex(DBHelper.SELETED)));
            mlist.add(products);
        }  
        cursor.close();
        sqldb.close();  
        return mlist; 
    }
	
	//查询所有选择的item
	public List<IndexProducts> querySeletedItems() {
		mlist = new ArrayList<IndexProducts>();
        sqldb = helper.getWritableDatabase();  
        // Matches the text "1" that insertCart, syncInsertCart, updateItemSeleted(true) and the
        // column default store; rows set to "0" are left out.
        Cursor cursor = sqldb.query(DBHelper.TABLE_CART, null, "seleted=?", new String[]{"1"}, null, null, null); 

        while (cursor.moveToNext()) {  
            IndexProducts products = new IndexProducts();
            products.setId(cursor.getString(cursor.getColumnIndex(DBHelper.ID)));
            products.setCid(cursor.getString(cursor.getColumnIndex(DBHelper.CID)));
            products.setName(cursor.getString(cursor.getColumnIndex(DBHelper.NAME)));
            products.setPic(cursor.getString(cursor.getColumnIndex(DBHelper.PIC)));
            products.setList_price(cursor.getString(cursor.getColumnIndex(DBHelper.LISTPRICE)));
            products.setPrice(cursor.getString(cursor.getColumnIndex(DBHelper.PRICE)));
            products.setShipping_base(cursor.getString(cursor.getColumnIndex(DBHelper.SHIPPINGBASE)));
            products.setShipping_plus(cursor.getString(cursor.getColumnIndex(DBHelper.SHIPPINGPLUS)));
            products.setDescription(cursor.getString(cursor.getColumnIndex(DBHelper.DESCRIPTION)));
            products.setAmount(cursor.getString(cursor.getColumnIndex(DBHelper.AMOUNT)));
            products.setDiscount(cursor.getString(cursor.getColumnIndex(DBHelper.DISCOUNT)));
            products.setSeleted(cursor.getString(cursor.getColumnIndex(DBHelper.SELETED)));
            mlist.add(products);
        }  
        cursor.close();
        sqldb.close();  
        return mlist; 
    }
	
	/**
	 * Removes the row with this _id and returns how many rows went, 0 or 1 since _id is the
	 * primary key. A null id becomes the string "null" through the concatenation.
	 */
	public int deleteCart(String _id) {  
        sqldb = helper.getWritableDatabase();  
        int count = sqldb.delete(DBHelper.TABLE_CART, "_id=?", new String[] {_id + ""});  
        sqldb.close(); 
        this.notifyChanged();
        return count;  
    }  
	
	public int deleteAll() {  
        sqldb = helper.getWritableDatabase();  
        // A null where clause makes SQLite remove every row in the cart table.
        int count = sqldb.delete(DBHelper.TABLE_CART, null, null);  
        sqldb.close(); 
        this.notifyChanged();
        return count;  
    }  
	
	
	/**
	 * Sets only the amount column of one row, stored as the given text with no range check.
	 * Returns the number of rows changed, 0 when the id is absent.
	 */
	public int updateCart(String _id, String amount) {  
        sqldb = helper.getWritableDatabase();  
        ContentValues values = new ContentValues();  
        values.put(DBHelper.AMOUNT, amount);  
        int count = sqldb.update(DBHelper.TABLE_CART, values, "_id=?",  
                new String[] {_id + ""});  
        sqldb.close(); 
        this.notifyChanged();
        return count;  
    } 
	
	public int updateItemSeleted(String _id, boolean seleted) {  
        sqldb = helper.getWritableDatabase();  
        ContentValues values = new ContentValues();
        // The flag is stored as the text "1" or "0", the same encoding that querySeletedItems and
        // syncCart test for.
        if(seleted)
        	values.put(DBHelper.SELETED, "1");  
        else
        	values.put(DBHelper.SELETED, "0");  
        int count = sqldb.update(DBHelper.TABLE_CART, values, "_id=?", new String[] {_id + ""});  
        sqldb.close(); 
        this.notifyChanged();
        return count;  
    } 
	
	//更新IndexProducts中非空的字段
	public void update(IndexProducts products) {  
		// Without an id there is no row to target, so nothing is written and no observer is told.
		if(products.getId() == null)
			return;
        sqldb = helper.getWritableDatabase();  
        // Only fields that are neither null nor empty are copied, so the other columns keep their
        // stored values. For example, a product carrying only price "9.90" and amount "2" changes
        // just those two columns. cid, name and pic are never written here.
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(products.getList_price())){
        	values.put(DBHelper.LISTPRICE, products.getList_price());
        }
        if(!TextUtils.isEmpty(products.getShipping_base())){
        	values.put(DBHelper.SHIPPINGBASE, products.getShipping_base());
        }
        if(!TextUtils.isEmpty(products.getShipping_plus())){
        	values.put(DBHelper.SHIPPINGPLUS, products.getShipping_plus());
        }
        if(!TextUtils.isEmpty(products.getDescription())){
        	values.put(DBHelper.DESCRIPTION, products.getDescription());
        }
        if(!TextUtils.isEmpty(products.getDiscount())){
        	values.put(DBHelper.DISCOUNT, products.getDiscount());
        }
        if(!TextUtils.isEmpty(products.getPrice())){
        	values.put(DBHelper.PRICE, products.getPrice());
        }
        if(!TextUtils.isEmpty(products.getAmount())){
        	values.put(DBHelper.AMOUNT, products.getAmount());
        }
        if(!TextUtils.isEmpty(products.getSeleted())){
        	values.put(DBHelper.SELETED, products.getSeleted());
        }
        
        sqldb.update(DBHelper.TABLE_CART, values, "_id=?", new String[] {products.getId() + ""});  
        sqldb.close(); 
        this.notifyChanged();
    } 
	
	/**
	 * 同步商品至本地数据库
	 */
	public void syncInsertCart(String pid, String amount) {
        // Creates a placeholder row holding only the product id and amount, with every descriptive
        // column an empty string and the row selected. syncUpdataCart can later fill those columns
        // for the same id. The result of insert is ignored, so a duplicate id leaves the existing
        // row as it was.
        sqldb = helper.getWritableDatabase();  
        ContentValues values = new ContentValues();
        values.put(DBHelper.ID, pid);
        values.put(DBHelper.CID, "");
        values.put(DBHelper.NAME, "");
        values.put(DBHelper.TNO, "");
        values.put(DBHelper.PIC, "");
        values.put(DBHelper.LISTPRICE, "");
        values.put(DBHelper.PRICE, "");
        values.put(DBHelper.SHIPPINGBASE, "");
        values.put(DBHelper.SHIPPINGPLUS, "");
        values.put(DBHelper.DESCRIPTION, "");
        values.put(DBHelper.AMOUNT, amount);
        values.put(DBHelper.DISCOUNT, "");
        values.put(DBHelper.SELETED, "1");
        
        sqldb.insert(DBHelper.TABLE_CART, null, values);  
        sqldb.close();  
        this.notifyChanged();
    }
	
	//用IndexProducts的商品信息更新本地记录
	public void syncUpdataCart(IndexProducts products) {  
		// Overwrites every descriptive column, even with null or empty values, but leaves amount
		// and seleted untouched, so the stored quantity and selection survive a refresh from
		// product data.
		if(products.getId() == null)
			return;
        sqldb = helper.getWritableDatabase();  
        ContentValues values = new ContentValues();
        values.put(DBHelper.CID, products.getCid());
        values.put(DBHelper.NAME, products.getName());
        values.put(DBHelper.TNO, "");
        values.put(DBHelper.PIC, products.getPic());
        values.put(DBHelper.LISTPRICE, products.getList_price());
        values.put(DBHelper.PRICE, products.getPrice());
        values.put(DBHelper.SHIPPINGBASE, products.getShipping_base());
        values.put(DBHelper.SHIPPINGPLUS, products.getShipping_plus());
        values.put(DBHelper.DESCRIPTION, products.getDescription());
        values.put(DBHelper.DISCOUNT, products.getDiscount());
        
        sqldb.update(DBHelper.TABLE_CART, values, "_id=?", new String[] {products.getId() + ""});  
        sqldb.close(); 
        this.notifyChanged();
    } 
	
	public void syncCart(List<IndexProducts> list) {
		// The whole cart is read first. The loops below then issue one update or delete per row,
		// each opening and closing the database and notifying observers on its own.
		List<IndexProducts> tempList = queryCart(null);
		if(tempList == null || tempList.size() <= 0)
			return;
		// When the list has entries, each selected local row is refreshed from the list item with
		// the same id, or deleted if no such item exists. Unselected rows are skipped in both
		// branches. For example, selected local ids A and B with a list holding only A give
		// update(A) and deleteCart(B).
		if(list != null && list.size() > 0){
			for(int i = 0; i < tempList.size(); i++){
				IndexProducts hasItem = null;
				if(tempList.get(i).getSeleted().equals("1")){
					for(int j = 0; j < list.size(); j++){
						if(list.get(j).getId().equals(tempList.get(i).getId())){
							hasItem = list.get(j);
							break;
						}
					}
					if(hasItem != null){
						update(hasItem);
					} else {
						deleteCart(tempList.get(i).getId());
					}
				}  
			}
		} else {
			// A null or empty list removes every selected row, leaving only unselected ones.
			for(int i = 0; i < tempList.size(); i++){  
				if(tempList.get(i).getSeleted().equals("1"))
					deleteCart(tempList.get(i).getId());
			}
		}
		// One more notification after the loops, so observers fire even when no row was selected
		// and nothing changed; an empty cart returns earlier without one.
		notifyChanged();
	}
		
}

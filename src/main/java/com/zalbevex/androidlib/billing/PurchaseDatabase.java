/*
 * Keeps two SQLite tables. history has one row per order id holding that order's latest state.
 * purchased holds, per product, the number of history rows in the PURCHASED state. updatePurchase
 * rewrites both under the object's lock, so after each call the count matches history. The
 * database is opened writable in the constructor and stays open until close().
 */
package com.zalbevex.androidlib.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchases kept on the device: the history of every order the market reported, and the items
 * with how many of their orders stand purchased (_id = item id).
 */
public class PurchaseDatabase {
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;

	public PurchaseDatabase(Context context) {
		helper = new DatabaseHelper(context);
		// The first open runs onCreate to make the tables. The call throws if the database cannot
		// be opened.
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Stores the order's state and returns how many orders of its item stand purchased; an item
	 * with none is no longer among the purchased items.
	 */
	public synchronized int updatePurchase(String orderId, String productId, PurchaseState purchaseState, long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		// States are stored by ordinal, so reordering PurchaseState's constants changes what
		// stored rows mean.
		values.put("state", purchaseState.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// replace on the order-id key overwrites that order's earlier row, so a later state of the
		// same order leaves one row, not two.
		db.replace("history", null, values);

		Cursor c = db.query("history", new String[] { "_id" }, "productId=? AND state=?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) }, null, null, null);
		// For example, orders A and B purchased and order C in another state, all for one product,
		// give a count of 2.
		int quantity = c.getCount();
		c.close();
		if (quantity > 0) {
			values = new ContentValues();
			values.put("_id", productId);
			values.put("quantity", quantity);
			db.replace("purchased", null, values);
		} else {
			// Deleting the row when the count reaches 0 keeps queryAllPurchasedItems limited to
			// products that have at least one purchased order.
			db.delete("purchased", "_id=?", new String[] { productId });
		}
		return quantity;
	}

	public Cursor queryAllPurchasedItems() {
		// Returns a cursor over all columns (_id, quantity); the caller must close it.
		return db.query("purchased", null, null, null, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "purchase.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, purchaseTime INTEGER, developerPayload TEXT)");
			db.execSQL("CREATE TABLE purchased (_id TEXT PRIMARY KEY, quantity INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only schema.
		}
	}
}

/*
 * SQLite helper for radios.db with a single key/value table named param. getLink returns null
 * until open has been called.
 */
package com.brivano.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Bdd extends SQLiteOpenHelper {
	private SQLiteDatabase link;
	
	public Bdd(Context c) {
		super(c, "radios.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE param (cle TEXT PRIMARY KEY, valeur TEXT)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void open() {
		link = getWritableDatabase();
	}
	
	public SQLiteDatabase getLink() {
		return link;
	}
}

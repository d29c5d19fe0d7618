/*
 * Stores settings and cached api data as text in the param table, keyed by name, with booleans
 * saved as "1"/"0" and objects as Gson JSON. Every getter reads the database and every setter
 * writes at once, with nothing held in memory. The database passed in must already contain the
 * param table.
 */
package com.brivano.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivano.objet.JsonData;
import com.brivano.objet.JsonDataNeedsPageAjoutRadio;
import com.google.gson.Gson;

import java.util.UUID;

public class BddParam {
	private SQLiteDatabase db;
	private Gson gson = new Gson();
	
	public BddParam(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Returns defaut when the key has no row, and closes the cursor before returning.
	 */
	private String get(String cle, String defaut) {
		Cursor c = db.rawQuery("SELECT valeur FROM param WHERE cle = ?", new String[] {cle});
		String v = c.moveToFirst() ? c.getString(0) : defaut;
		c.close();
		return v;
	}
	
	private void set(String cle, String valeur) {
		ContentValues cv = new ContentValues();
		cv.put("cle", cle);
		cv.put("valeur", valeur);
		// CONFLICT_REPLACE on the primary key overwrites an existing row, so each key holds at
		// most one value.
		db.insertWithOnConflict("param", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	// Lancements
	public void AddNbLaunch() { set("nb_launch", String.valueOf(getNbLaunch() + 1)); }
	/**
	 * With no row the count starts at 0, so the first AddNbLaunch stores 1; a stored value that is
	 * not an integer makes parseInt throw.
	 */
	public int getNbLaunch() { return Integer.parseInt(get("nb_launch", "0")); }
	
	// Identifiant cree une seule fois
	public String getIdentifiant(Context c) {
		// The UUID is made on the first call and reused afterwards, so the id survives restarts
		// for as long as the database is kept.
		String id = get("identifiant", "");
		if (id.equals("")) {
			id = UUID.randomUUID().toString();
			set("identifiant", id);
		}
		return id;
	}
	
	// Donnees en cache
	public JsonData getJsonData() {
		// With no cache, the "{}" default gives a JsonData with its field defaults, so RADIOS is
		// an empty list rather than null.
		return gson.fromJson(get("json_data", "{}"), JsonData.class);
	}
	public void setJsonData(JsonData d) { set("json_data", gson.toJson(d)); }
	public JsonDataNeedsPageAjoutRadio getDataPageAjout() { return gson.fromJson(get("data_page_ajout", "{}"), JsonDataNeedsPageAjoutRadio.class); }
	public void setDataPageAjout(JsonDataNeedsPageAjoutRadio d) { set("data_page_ajout", gson.toJson(d)); }
	
	// Recherche et filtre
	public String getSearchText() { return get("search_text", ""); }
	public void setSearchText(String s) { set("search_text", s); }
	public boolean isFiltreLiked() { return get("filtre_liked", "0").equals("1"); }
	public void setFiltreLiked(boolean b) { set("filtre_liked", b ? "1" : "0"); }
	
	// Notation, cookies, pubs (aucun achat ne les retire)
	public boolean isRatingDone() { return get("rating_done", "0").equals("1"); }
	public void setRatingDone(boolean b) { set("rating_done", b ? "1" : "0"); }
	public boolean isCookieAccepte() { return get("cookie_accepte", "0").equals("1"); }
	public void setCookieAccepte(boolean b) { set("cookie_accepte", b ? "1" : "0"); }
	public boolean isAdsRemoved() { return get("ads_removed", "0").equals("1"); }
}

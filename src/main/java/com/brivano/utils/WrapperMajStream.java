/*
 * Runs WsApi.majFlux off the main thread with the three execute arguments as id, stream URL and
 * name, printing any failure and always returning an empty string.
 */
package com.brivano.utils;

import android.content.Context;
import android.os.AsyncTask;

// Envoie le nouveau flux d'une radio : execute(id, flux, nom)
public class WrapperMajStream extends AsyncTask<String, Void, String> {
	private WsApi api;
	
	public WrapperMajStream(Context c, String type, String identifiant) {
		api = new WsApi(c, type, identifiant);
	}
	
	protected String doInBackground(String... p) {
		try {
			api.majFlux(p[0], p[1], p[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

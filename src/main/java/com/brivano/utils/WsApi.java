/*
 * Sends each API action as an HTTP POST to the url_api resource followed by the action name. The
 * body is form-encoded and always starts with the type and identifiant given at construction. The
 * whole response is read as UTF-8, and for the calls that return something it is parsed by Gson
 * into the expected class. uploadFile is static and builds a multipart body by hand instead,
 * posting the id, identifiant and raw file bytes to the "logo" action. Network and parse errors
 * are thrown to the caller.
 */
package com.brivano.utils;

import android.content.Context;

import com.brivano.chypre.R;
import com.brivano.objet.JsonData;
import com.brivano.objet.JsonDataNeedsPageAjoutRadio;
import com.brivano.objet.JsonDataRetourPageAjout;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Appels a l'api : un POST de formulaire par action, reponse en JSON
public class WsApi {
	private String urlApi,type,identifiant;
	private Gson gson = new Gson();
	
	public WsApi(Context c, String type, String identifiant) {
		this.urlApi = c.getString(R.string.url_api);
		this.type = type;
		this.identifiant = identifiant;
	}
	
	/**
	 * Extra params are read as name/value pairs: names are appended as given, values URL-encoded.
	 * A trailing odd name is dropped because the loop needs i+1 in range. Example: post("like",
	 * "id", "5", "liked", "1") sends type=…&identifiant=…&id=5&liked=1 to url_api + "like".
	 */
	private String post(String action, String... params) throws Exception {
		StringBuilder sb = new StringBuilder("type=" + URLEncoder.encode(type, "UTF-8") + "&identifiant=" + URLEncoder.encode(identifiant, "UTF-8"));
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append("&").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// The action is appended directly to url_api, so any separator must already be in that
		// resource string.
		HttpURLConnection con = (HttpURLConnection) new URL(urlApi + action).openConnection();
		// setDoOutput(true) gives the request a body, which makes HttpURLConnection send it as a
		// POST.
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = con.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		// The output stream is closed first so the body is complete before the response is read.
		return lire(con);
	}
	
	/**
	 * Copies the response into memory in 4096-byte chunks until read stops returning data, then
	 * decodes it as UTF-8. On an HTTP error status, getInputStream throws, so callers get an
	 * exception rather than the error body.
	 */
	private static String lire(HttpURLConnection con) throws Exception {
		InputStream is = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}
	
	public JsonData getListe(String codePays) throws Exception {
		return gson.fromJson(post("liste", "code_pays", codePays), JsonData.class);
	}
	
	public JsonDataNeedsPageAjoutRadio getCategories() throws Exception {
		return gson.fromJson(post("categories"), JsonDataNeedsPageAjoutRadio.class);
	}
	
	// nom,site,flux,image,pays ou categorie,code pays
	public JsonDataRetourPageAjout AddRadio(String nom, String site, String flux, String image, String paysCat, String codePays) throws Exception {
		return gson.fromJson(post("ajout", "nom", nom, "site", site, "flux", flux, "image", image, "pays_cat", paysCat, "code_pays", codePays), JsonDataRetourPageAjout.class);
	}
	
	public void majFlux(String id, String flux, String nom) throws Exception {
		post("maj_flux", "id", id, "flux", flux, "nom", nom);
	}
	
	public void like(int id, boolean liked) throws Exception {
		// The boolean travels as "1" or "0".
		post("like", "id", String.valueOf(id), "liked", liked ? "1" : "0");
	}
	
	public void catPerso(int id, String idCat) throws Exception {
		post("cat_perso", "id", String.valueOf(id), "id_cat", idCat);
	}
	
	public String getPrivacy() throws Exception {
		// Gson decodes the body as a single JSON string value rather than using the text as is.
		return gson.fromJson(post("privacy"), String.class);
	}
	
	// Envoi du logo en multipart : image + id de la radio
	public static void uploadFile(String path, String id, Context c, String identifiant) throws Exception {
		// The boundary changes with each call because it is built from the current time in
		// milliseconds.
		String limite = "----chypre" + System.currentTimeMillis();
		HttpURLConnection con = (HttpURLConnection) new URL(c.getString(R.string.url_api) + "logo").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
		OutputStream os = con.getOutputStream();
		// The two text fields come first, then the header of the file part. The file bytes follow
		// it unencoded.
		os.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + id + "\r\n"
				+ "--" + limite + "\r\nContent-Disposition: form-data; name=\"identifiant\"\r\n\r\n" + identifiant + "\r\n"
				+ "--" + limite + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"logo\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		FileInputStream fis = new FileInputStream(path);
		byte[] buf = new byte[4096];
		for (int n; (n = fis.read(buf)) > 0; ) {
			os.write(buf, 0, n);
		}
		fis.close();
		// The leading CRLF ends the file part, and the trailing "--" closes the multipart body.
		os.write(("\r\n--" + limite + "--\r\n").getBytes("UTF-8"));
		os.close();
		// The body is read and discarded. Reading it is what completes the exchange and turns an
		// HTTP error status into an exception.
		lire(con);
	}
}

// Stand-in for the app's API server and its radio streams (not to be had): keeps radios, likes, personal
// categories, added radios and logos in memory, read from a data file; serves each stream with ICY titles.
package serveur;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ServeurApi {
	public final JsonObject donnees;
	public final List<Map<String, String>> ajouts = new ArrayList<Map<String, String>>();
	private final Map<String, Set<Integer>> likes = new HashMap<String, Set<Integer>>();
	private final Map<String, Map<Integer, String>> catsPerso = new HashMap<String, Map<Integer, String>>();
	private final Map<Integer, byte[]> logos = new HashMap<Integer, byte[]>();
	private final HttpServer http;

	public ServeurApi(int port, String fichier) throws Exception {
		donnees = new Gson().fromJson(new FileReader(fichier), JsonObject.class);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", ex -> {
			try {
				String chemin = ex.getRequestURI().getPath();
				if (chemin.startsWith("/flux/")) {
					flux(ex, radio(chemin.substring(6)));
				} else synchronized (this) {
					repondre(ex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public void arreter() {
		http.stop(0);
	}

	public static void main(String[] a) throws Exception {
		new ServeurApi(8765, "stubs/server/donnees.json");
	}

	private JsonObject radio(String id) {
		for (JsonElement r : donnees.getAsJsonArray("RADIOS")) {
			if (r.getAsJsonObject().get("ID").getAsString().equals(id)) return r.getAsJsonObject();
		}
		throw new IllegalArgumentException("radio inconnue " + id);
	}

	private void repondre(HttpExchange ex) throws Exception {
		String chemin = ex.getRequestURI().getPath().substring(1);
		String hote = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		if (chemin.startsWith("logo/")) {
			envoyer(ex, "image/png", logos.get(Integer.valueOf(chemin.substring(5))));
			return;
		}
		byte[] corps = lire(ex.getRequestBody());
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> fichiers = new HashMap<String, byte[]>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type.startsWith("multipart/form-data")) {
			// Parties separees par la limite ; le fichier garde ses octets (ISO-8859-1)
			String texte = new String(corps, "ISO-8859-1");
			for (String partie : texte.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
				int fin = partie.indexOf("\r\n\r\n");
				if (fin < 0) continue;
				String entete = partie.substring(0, fin);
				String nom = entete.substring(entete.indexOf("name=\"") + 6, entete.indexOf('"', entete.indexOf("name=\"") + 6));
				String valeur = partie.substring(fin + 4, partie.length() - 2);
				p.put(nom, valeur);
				fichiers.put(nom, valeur.getBytes("ISO-8859-1"));
			}
		} else {
			for (String kv : new String(corps, "UTF-8").split("&")) {
				String[] t = kv.split("=", 2);
				if (t.length == 2) p.put(t[0], URLDecoder.decode(t[1], "UTF-8"));
			}
		}
		String ident = p.get("identifiant");
		Set<Integer> mesLikes = likes.computeIfAbsent(ident, k -> new HashSet<Integer>());
		Map<Integer, String> mesCats = catsPerso.computeIfAbsent(ident, k -> new HashMap<Integer, String>());
		JsonElement reponse;
		JsonObject ok = new JsonObject();
		ok.addProperty("SUCCES", true);
		switch (chemin) {
			case "liste": {
				JsonArray radios = new JsonArray();
				for (JsonElement e : donnees.getAsJsonArray("RADIOS")) {
					JsonObject d = e.getAsJsonObject();
					if (!d.get("PAYS").getAsString().equals(p.get("code_pays"))) continue;
					int id = d.get("ID").getAsInt();
					JsonObject r = new JsonObject();
					r.addProperty("ID", id);
					r.addProperty("NOM", d.get("NOM").getAsString());
					r.addProperty("URL", d.has("URL") ? d.get("URL").getAsString() : hote + "flux/" + id);
					r.addProperty("LOGO", logos.containsKey(id) ? hote + "logo/" + id : "");
					List<String> cats = new ArrayList<String>();
					for (JsonElement c : d.getAsJsonArray("CATEGORIES")) cats.add(c.getAsString());
					if (mesCats.containsKey(id)) {
						if (cats.size() == 3) cats.remove(2);
						cats.add(mesCats.get(id));
					}
					for (int i = 0; i < 3; i++) r.addProperty("CATEGORIE" + (i + 1), i < cats.size() ? cats.get(i) : "");
					r.addProperty("CATEGORIE_PERSO", mesCats.containsKey(id));
					int nb = d.get("LIKES").getAsInt();
					for (Set<Integer> s : likes.values()) nb += s.contains(id) ? 1 : 0;
					r.addProperty("LIKES", nb);
					r.addProperty("LIKED", mesLikes.contains(id));
					radios.add(r);
				}
				JsonObject o = new JsonObject();
				o.add("PARAMETRES", donnees.get("PARAMETRES"));
				o.addProperty("NB_RADIOS_LIKED", mesLikes.size());
				o.add("RADIOS", radios);
				reponse = o;
				break;
			}
			case "categories": {
				JsonObject o = new JsonObject();
				o.add("PAYS", donnees.get("PAYS"));
				o.add("CATEGORIES", donnees.get("CATEGORIES"));
				reponse = o;
				break;
			}
			case "ajout":
				if (p.getOrDefault("nom", "").isEmpty() || !p.getOrDefault("flux", "").startsWith("http")) {
					ok.addProperty("SUCCES", false);
					ok.addProperty("ERROR_MESSAGE", "nom ou flux invalide");
				} else {
					ajouts.add(p);
				}
				reponse = ok;
				break;
			case "maj_flux":
				radio(p.get("id")).addProperty("URL", p.get("flux"));
				radio(p.get("id")).addProperty("NOM", p.get("nom"));
				reponse = ok;
				break;
			case "like":
				if (p.get("liked").equals("1")) mesLikes.add(Integer.valueOf(p.get("id")));
				else mesLikes.remove(Integer.valueOf(p.get("id")));
				reponse = ok;
				break;
			case "cat_perso":
				for (JsonElement c : donnees.getAsJsonArray("CATEGORIES")) {
					if (c.getAsJsonObject().get("ID").getAsString().equals(p.get("id_cat"))) {
						mesCats.put(Integer.valueOf(p.get("id")), c.getAsJsonObject().get("NOM").getAsString());
					}
				}
				reponse = ok;
				break;
			case "privacy":
				reponse = donnees.get("PRIVACY");
				break;
			case "logo":
				logos.put(Integer.valueOf(p.get("id")), fichiers.get("image"));
				reponse = ok;
				break;
			default:
				ex.sendResponseHeaders(404, -1);
				return;
		}
		envoyer(ex, "application/json", reponse.toString().getBytes("UTF-8"));
	}

	// Flux sans son : icy-metaint octets, puis le bloc StreamTitle, deux fois par seconde, une minute au plus
	private void flux(HttpExchange ex, JsonObject r) throws Exception {
		JsonArray titres = r.getAsJsonArray("TITRES");
		ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
		ex.getResponseHeaders().add("icy-metaint", "1024");
		ex.sendResponseHeaders(200, 0);
		OutputStream os = ex.getResponseBody();
		for (int i = 0; i < 120; i++) {
			byte[] meta = ("StreamTitle='" + titres.get(i / 4 % titres.size()).getAsString() + "';").getBytes("UTF-8");
			os.write(new byte[1024]);
			os.write((meta.length + 15) / 16);
			os.write(meta);
			os.write(new byte[(16 - meta.length % 16) % 16]);
			os.flush();
			Thread.sleep(500);
		}
	}

	private static void envoyer(HttpExchange ex, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	private static byte[] lire(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}

/*
 * Holds the api's parameters: launch counts for the like prompt, banner settings, a campaign and
 * the update splash fields. String getters go through texte, so a null left by deserialisation
 * reads as an empty string. CAMPAGNE stays null when absent, and callers test for that.
 */
package com.brivano.objet;

import com.haapps.objet.Campagne;

// PARAMETRES de l'api, valeurs sures quand rien n'est en cache
public class Parametres {
	int LIKE_NB_LAUNCH_1 = 3;
	int LIKE_NB_LAUNCH_2 = 8;
	int LIKE_NB_LAUNCH_REPEAT = 20;
	boolean BANNER_SOUS_LIST_ENABLED = false;
	String REGIE_BANNER = "";
	/**
	 * Read by GestionRadio, where TOP and MIDDLE pick those banner slots and any other value picks
	 * the bottom one.
	 */
	String BANNIERE_POSITION = "BOTTOM";
	String AMAZON_ASIN = "";
	Campagne CAMPAGNE;
	// Splash mise a jour
	int UPDATE_VERSION_CODE = 0;
	String UPDATE_TITRE = "";
	String UPDATE_MESSAGE = "";
	String UPDATE_BOUTON = "";
	String UPDATE_FERMER = "";
	String UPDATE_URL = "";
	boolean UPDATE_BLOQUE = false;
	
	public int getLIKE_NB_LAUNCH_1() { return LIKE_NB_LAUNCH_1; }
	public int getLIKE_NB_LAUNCH_2() { return LIKE_NB_LAUNCH_2; }
	public int getLIKE_NB_LAUNCH_REPEAT() { return LIKE_NB_LAUNCH_REPEAT; }
	public boolean isBANNER_SOUS_LIST_ENABLED() { return BANNER_SOUS_LIST_ENABLED; }
	public String getREGIE_BANNER() { return texte(REGIE_BANNER); }
	public String getBANNIERE_POSITION() { return texte(BANNIERE_POSITION); }
	public String getAMAZON_ASIN() { return texte(AMAZON_ASIN); }
	public Campagne getCAMPAGNE() { return CAMPAGNE; }
	public int getUPDATE_VERSION_CODE() { return UPDATE_VERSION_CODE; }
	public String getUPDATE_TITRE() { return texte(UPDATE_TITRE); }
	public String getUPDATE_MESSAGE() { return texte(UPDATE_MESSAGE); }
	public String getUPDATE_BOUTON() { return texte(UPDATE_BOUTON); }
	public String getUPDATE_FERMER() { return texte(UPDATE_FERMER); }
	public String getUPDATE_URL() { return texte(UPDATE_URL); }
	public boolean isUPDATE_BLOQUE() { return UPDATE_BLOQUE; }
	
	/**
	 * Null becomes an empty string, so callers can call equals on the result without a null check.
	 */
	private static String texte(String s) {
		return s == null ? "" : s;
	}
}

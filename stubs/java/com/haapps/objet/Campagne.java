// Stand-in for the maker's house-ad campaign (com.haapps, not to be had): its title and address, filled by Gson.
package com.haapps.objet;

public class Campagne {
	public String TITRE = "";
	public String URL = "";

	public String getTitre() {
		return TITRE;
	}

	public String getUrl() {
		return URL;
	}
}

// Stand-in for radiolib's radio model (the maker's library, not to be had): id, name, stream and logo, filled by Gson.
package com.radios.radiolib.objet;

public class UneRadioModel {
	public int ID = -1;
	public String NOM = "";
	public String URL = "";
	public String LOGO = "";

	public int getIdInterne() {
		return ID;
	}

	public String getNom() {
		return NOM;
	}

	public void setNom(String nom) {
		NOM = nom;
	}

	public String getUrl() {
		return URL;
	}

	public void setUrl(String url) {
		URL = url;
	}

	public String getUrlImage() {
		return LOGO;
	}
}

package com.brivano.objet;

public class JsonDataNeedsPageAjoutRadio {
	public Pays[] PAYS = new Pays[0];
	public Categorie[] CATEGORIES = new Categorie[0];
	
	// Id du pays (app CATEGORIE) ou de la categorie (autres) choisi dans le select, "" pour l'entete
	public String getIdPaysOuCatFromLibelle(String libelle, String type) {
		if (type.equals("CATEGORIE")) {
			for (Pays p : PAYS) {
				if (p.NOM.equals(libelle)) return p.ID;
			}
		} else {
			for (Categorie c : CATEGORIES) {
				if (c.NOM.equals(libelle)) return c.ID;
			}
		}
		return "";
	}
}

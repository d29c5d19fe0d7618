/*
 * Category with an id and a display name, both empty strings by default.
 */
package com.brivano.objet;

public class Categorie {
	public String ID = "";
	public String NOM = "";
	
	public String getNOM() { return NOM; }
}

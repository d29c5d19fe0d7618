/*
 * Country with an id and a display name, both empty strings by default.
 */
package com.brivano.objet;

public class Pays {
	public String ID = "";
	public String NOM = "";
	
	public String getNOM() { return NOM; }
}

/*
 * List payload from the api: parameters, the count of liked radios and the radios, all with
 * non-null defaults.
 */
package com.brivano.objet;

import java.util.ArrayList;

public class JsonData {
	public Parametres PARAMETRES = new Parametres();
	public int NB_RADIOS_LIKED = 0;
	public ArrayList<UneRadio> RADIOS = new ArrayList<UneRadio>();
}

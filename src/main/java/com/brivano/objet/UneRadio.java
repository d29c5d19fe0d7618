/*
 * Radio as sent by the api, adding three category slots, a like count and a liked flag to the
 * shared model. An optional campaign turns the object into the ad row of the list.
 */
package com.brivano.objet;

import com.haapps.objet.Campagne;
import com.radios.radiolib.objet.UneRadioModel;

public class UneRadio extends UneRadioModel {
	public String CATEGORIE1 = "";
	public String CATEGORIE2 = "";
	public String CATEGORIE3 = "";
	public boolean CATEGORIE_PERSO = false;
	public int LIKES = 0;
	public boolean LIKED = false;
	
	// Ligne de pub maison, jamais jouee
	private transient Campagne campagne;
	
	public String getCATEGORIE1() { return CATEGORIE1; }
	public String getCATEGORIE2() { return CATEGORIE2; }
	public String getCATEGORIE3() { return CATEGORIE3; }
	public boolean isCATEGORIE_PERSO() { return CATEGORIE_PERSO; }
	public int getLikes() { return LIKES; }
	public boolean isLiked() { return LIKED; }
	public Campagne getCampagne() { return campagne; }
	public void setCampagne(Campagne c) { campagne = c; }
}

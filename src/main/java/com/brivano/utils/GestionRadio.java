/*
 * Holds the player screen's shared state: the playback state, the current radio, the liked count,
 * and the cached list and add-page data. The constructor builds BddParam and WsApi, starts a
 * Flurry session, shows or hides the cookie notice, restores saved state and finally calls
 * canLoadParam. The listener therefore runs while this object is still being built. Likes and
 * personal categories change the radio locally first and send the api call in the background, and
 * the call's result is not reported back. initGestionPub applies api parameters: the campaign, a
 * one-time update splash and the banner.
 */
package com.brivano.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivano.chypre.R;
import com.brivano.objet.Categorie;
import com.brivano.objet.JsonData;
import com.brivano.objet.JsonDataNeedsPageAjoutRadio;
import com.brivano.objet.Parametres;
import com.brivano.objet.UneRadio;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.haapps.objet.Campagne;
import com.radios.radiolib.mediation.Mediation;

public class GestionRadio {
	
	public interface OnGestionRadioListener {
		void OnGestionRadioCampagne(Campagne camp);
		void OnGestionRadioSplashUpdateApp(String titre, String message, String button, String close, String url, boolean blocked);
		void canLoadParam();
		void reloadListCat(JsonDataNeedsPageAjoutRadio jData);
	}
	
	// Etats : 0 lecture, 1 buffering, 2 arret, 3 erreur
	private int etat = 2;
	private UneRadio radioCourante = new UneRadio();
	private int nbLiked = 0;
	/**
	 * Limits the update splash to one showing per GestionRadio instance, even if initGestionPub
	 * runs again.
	 */
	private boolean splashAffiche = false;
	
	public WsApi api;
	private OnGestionRadioListener listener;
	private BddParam mParam;
	private Activity act;
	private JsonData jData;
	private JsonDataNeedsPageAjoutRadio jDataPA;
	private Mediation mediation = new Mediation();
	private Gson gson = new Gson();
	
	public GestionRadio(OnGestionRadioListener listener, SQLiteDatabase db, Activity act, Bundle savedInstanceState, String codePays, String type, JsonData jData, Context c, Application app, final RelativeLayout cookie, Typeface bold, Drawable ico, String appName, JsonDataNeedsPageAjoutRadio jDataPA) {
		this.listener = listener;
		this.act = act;
		this.jData = jData;
		this.jDataPA = jDataPA;
		mParam = new BddParam(db);
		api = new WsApi(c, type, mParam.getIdentifiant(c));
		nbLiked = jData.NB_RADIOS_LIKED;
		FlurryAgent.onStartSession(c);
		
		// Message cookies au premier lancement, OK le cache pour de bon
		if (mParam.isCookieAccepte()) {
			cookie.setVisibility(View.GONE);
		} else {
			((ImageView) cookie.findViewById(R.id.imageView_cookie_ico)).setImageDrawable(ico);
			// The notice shows the app icon and name, and comes back on later launches until OK is
			// tapped, which stores the acceptance.
			TextView tvApp = (TextView) cookie.findViewById(R.id.textView_cookie_app);
			tvApp.setText(appName);
			tvApp.setTypeface(bold);
			((Button) cookie.findViewById(R.id.button_cookie_ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mParam.setCookieAccepte(true);
					cookie.setVisibility(View.GONE);
				}
			});
		}
		
		// State is restored before canLoadParam, so the listener already sees the saved state and
		// current radio.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
		// Called last, once the api, the parameters and any restored state are ready.
		listener.canLoadParam();
	}
	
	// Etats
	public int getEtatCourant() { return etat; }
	/**
	 * Only the buffering state moves to playing here; setPlayForce moves to playing from any
	 * state.
	 */
	public void setPlay() { if (etat == 1) etat = 0; }
	public void setPlayForce() { etat = 0; }
	public void setStop() { etat = 2; }
	public void setError() { etat = 3; }
	
	/**
	 * A null radio keeps the current radio but still marks buffering.
	 */
	public void setBuffering(UneRadio r) {
		if (r != null) {
			radioCourante = r;
		}
		etat = 1;
	}
	
	public UneRadio getRadioCourante() { return radioCourante; }
	
	public void setRadioCouranteIfNotSet(UneRadio r) {
		// An internal id of -1 is taken to mean no radio has been chosen yet, and only then is r
		// adopted.
		if (radioCourante.getIdInterne() == -1 && r != null) {
			radioCourante = r;
		}
	}
	
	// Likes
	public int getNbLiked() { return nbLiked; }
	public void setNbLiked(int nb) { nbLiked = nb; }
	
	public void setLikeRevert(final UneRadio r) {
		// Example: an unliked radio with 4 likes becomes liked with 5, and nbLiked rises by one; a
		// second call brings all three back.
		r.LIKED = !r.LIKED;
		r.LIKES += r.LIKED ? 1 : -1;
		nbLiked += r.LIKED ? 1 : -1;
		// Captured before the task runs, so the request sends the state chosen at this tap even if
		// the radio is toggled again first.
		final boolean liked = r.LIKED;
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				try {
					api.like(r.getIdInterne(), liked);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	// Categorie perso de la radio
	public void addCatPerso(final UneRadio r, final Categorie cat) {
		// Fills the first empty one of the three category slots; when all three are taken, the
		// third is overwritten.
		r.CATEGORIE_PERSO = true;
		if (r.CATEGORIE1.equals("")) {
			r.CATEGORIE1 = cat.NOM;
		} else if (r.CATEGORIE2.equals("")) {
			r.CATEGORIE2 = cat.NOM;
		} else {
			r.CATEGORIE3 = cat.NOM;
		}
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				try {
					api.catPerso(r.getIdInterne(), cat.ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	// Pays et categories
	public JsonDataNeedsPageAjoutRadio getDataPageAjout() { return jDataPA; }
	
	/**
	 * On success the data replaces the in-memory copy, is cached in BddParam and is passed to
	 * reloadListCat; on failure nothing changes.
	 */
	public void initListCat() {
		new AsyncTask<Void, Void, JsonDataNeedsPageAjoutRadio>() {
			protected JsonDataNeedsPageAjoutRadio doInBackground(Void... v) {
				try {
					return api.getCategories();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			protected void onPostExecute(JsonDataNeedsPageAjoutRadio d) {
				if (d != null) {
					jDataPA = d;
					mParam.setDataPageAjout(d);
					listener.reloadListCat(d);
				}
			}
		}.execute();
	}
	
	// Parametres : campagne, splash de mise a jour, banniere
	public JsonData getJsonData() { return jData; }
	
	public void initGestionPub(Parametres p) {
		// The parameters are kept on the shared jData, not in BddParam.
		jData.PARAMETRES = p;
		if (p.getCAMPAGNE() != null) {
			listener.OnGestionRadioCampagne(p.getCAMPAGNE());
		}
		// If the package lookup fails, version stays 0, so any update code above 0 shows the
		// splash.
		int version = 0;
		try {
			version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!splashAffiche && version < p.getUPDATE_VERSION_CODE()) {
			splashAffiche = true;
			listener.OnGestionRadioSplashUpdateApp(p.getUPDATE_TITRE(), p.getUPDATE_MESSAGE(), p.getUPDATE_BOUTON(), p.getUPDATE_FERMER(), p.getUPDATE_URL(), p.isUPDATE_BLOQUE());
		}
		if (!mParam.isAdsRemoved()) {
			// Example: a BANNIERE_POSITION of "MIDDLE" picks main_ad_middle, and any value other
			// than TOP or MIDDLE falls back to main_ad_bottom.
			int id = p.getBANNIERE_POSITION().equals("TOP") ? R.id.main_ad_top : p.getBANNIERE_POSITION().equals("MIDDLE") ? R.id.main_ad_middle : R.id.main_ad_bottom;
			mediation.afficheBanniere(p.getREGIE_BANNER(), (RelativeLayout) act.findViewById(id));
		}
	}
	
	// Pub
	public void addAction() { mediation.addAction(); }
	public void onPause() { mediation.onPause(); }
	public void onResume() { mediation.onResume(); }
	
	// Etat sauvegarde
	public void onSaveInstanceState(Bundle out) {
		// The radio is saved as Gson JSON, leaving out its transient campaign.
		out.putInt("etat", etat);
		out.putString("radio_courante", gson.toJson(radioCourante));
	}
	
	public void onRestoreInstanceState(Bundle in) {
		etat = in.getInt("etat", 2);
		// An absent key gives a null string, which Gson turns into a null radio, so the current
		// radio is kept.
		UneRadio r = gson.fromJson(in.getString("radio_courante"), UneRadio.class);
		if (r != null) {
			radioCourante = r;
		}
	}
}

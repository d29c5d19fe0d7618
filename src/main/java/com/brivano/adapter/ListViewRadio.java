/*
 * Shows the radios of one country in a RecyclerView, filtered by a search text and optionally by
 * liked radios, with an optional campaign row placed first. The constructor reads the cached
 * JsonData, the search text and the liked filter from BddParam and filters at once. reload fetches
 * the country list from WsApi on a background task, caches it and filters again. filtrer rebuilds
 * lignes from jData.RADIOS whenever a filter, the campaign or isInList changes. Taps go to the
 * OnEventRecycleView listener, and radioEnCours drives the playing icon and next/previous
 * navigation.
 */
package com.brivano.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivano.chypre.R;
import com.brivano.objet.JsonData;
import com.brivano.objet.UneRadio;
import com.brivano.utils.BddParam;
import com.brivano.utils.WsApi;
import com.haapps.objet.Campagne;
import com.radios.radiolib.objet.UneRadioModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListViewRadio extends RecyclerView.Adapter<ListViewRadio.Ligne> {
	
	/**
	 * Callbacks from the list: a tap or a long tap on a row, and fresh data after a successful
	 * reload.
	 */
	public interface OnEventRecycleView {
		void onClickRadio(UneRadio r);
		void onLongClickRadio(UneRadio r);
		void OnGetData(JsonData data);
	}
	
	private Context c;
	private BddParam mParam;
	private String codePays;
	private SwipeRefreshLayout swipe;
	private ProgressBar pbChargement;
	private WsApi api;
	private OnEventRecycleView listener;
	private JsonData jData;
	// Radios affichees (filtrees), la campagne en tete si besoin
	private ArrayList<UneRadio> lignes = new ArrayList<UneRadio>();
	/**
	 * Search text matched against radio names, ignoring case; it is restored from BddParam and
	 * saved back to it.
	 */
	private String recherche;
	private boolean filtreLiked;
	/**
	 * When false, the campaign row is left out of lignes even if a campaign is set.
	 */
	private boolean isInList = true;
	private Campagne campagne;
	/**
	 * Radio marked as playing; it is compared by getIdInterne to draw the playing icon and to find
	 * neighbours.
	 */
	private UneRadio radioEnCours = new UneRadio();
	
	/**
	 * mParam must already hold an open database, since the identifier, cached data and filters are
	 * read here; filtering runs before any network call so the cached list shows at once.
	 */
	public ListViewRadio(Context c, BddParam mParam, String type, String codePays, SwipeRefreshLayout swipe, ProgressBar pbChargement) {
		this.c = c;
		this.mParam = mParam;
		this.codePays = codePays;
		this.swipe = swipe;
		this.pbChargement = pbChargement;
		api = new WsApi(c, type, mParam.getIdentifiant(c));
		jData = mParam.getJsonData();
		recherche = mParam.getSearchText();
		filtreLiked = mParam.isFiltreLiked();
		filtrer();
	}
	
	public void setOnEventListener(OnEventRecycleView l) { listener = l; }
	
	// Recharge la liste du pays depuis l'api et la met en cache
	public void reload() {
		// The spinner stays visible until onPostExecute, which also ends the swipe refresh whether
		// or not the call succeeded.
		pbChargement.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, JsonData>() {
			protected JsonData doInBackground(Void... v) {
				try {
					// Any failure becomes null, so onPostExecute keeps the current list and cache.
					return api.getListe(codePays);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			protected void onPostExecute(JsonData d) {
				pbChargement.setVisibility(View.GONE);
				swipe.setRefreshing(false);
				if (d != null) {
					// Only a non-null result replaces the in-memory data, the cache and the rows,
					// and only then is the listener told.
					jData = d;
					mParam.setJsonData(d);
					filtrer();
					if (listener != null) {
						listener.OnGetData(d);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * The new search text is applied and saved on the current data first, so the list narrows at
	 * once; the api refresh that follows filters again with the same text.
	 */
	public void reload(String texte) {
		recherche = texte;
		mParam.setSearchText(texte);
		filtrer();
		reload();
	}
	
	/**
	 * Example: with search text "fm", the liked filter on and a campaign set, a liked radio named
	 * "Jazz FM" is kept, an unliked one is dropped, and the campaign row sits at position 0.
	 */
	private void filtrer() {
		// Rows are rebuilt from scratch on each call, so positions shift whenever a filter
		// changes.
		lignes.clear();
		if (campagne != null && isInList) {
			UneRadio pub = new UneRadio();
			pub.setNom(campagne.getTitre());
			pub.setCampagne(campagne);
			lignes.add(pub);
		}
		for (UneRadio r : jData.RADIOS) {
			// The name match ignores case; liked status is checked only while the liked filter is
			// on.
			if (r.getNom().toLowerCase().contains(recherche.toLowerCase()) && (!filtreLiked || r.isLiked())) {
				lignes.add(r);
			}
		}
		notifyDataSetChanged();
	}
	
	public JsonData getJsonData() { return jData; }
	
	/**
	 * Passing null removes the campaign row, because filtering runs at once.
	 */
	public void setCampagne(Campagne camp) {
		campagne = camp;
		filtrer();
	}
	
	public void setIsInList(boolean b) {
		isInList = b;
		filtrer();
	}
	
	// Filtre favoris
	public boolean isFiltreLiked() { return filtreLiked; }
	public void enableFiltreLiked() { setFiltreLiked(true); }
	public void disableFiltreLiked() { setFiltreLiked(false); }
	
	private void setFiltreLiked(boolean b) {
		filtreLiked = b;
		mParam.setFiltreLiked(b);
		filtrer();
	}
	
	// Radios seules, sans la campagne
	public int getCount() {
		// The campaign row can only be at index 0, so one row is taken off when that row holds a
		// campaign; for example 11 rows with a campaign give 10 radios.
		return lignes.size() - (lignes.size() > 0 && lignes.get(0).getCampagne() != null ? 1 : 0);
	}
	
	public void setRadioEnCours(UneRadio r) {
		radioEnCours = r;
		notifyDataSetChanged();
	}
	
	public UneRadio getNextRadio() { return voisine(1); }
	public UneRadio getPreviousRadio() { return voisine(-1); }
	
	// Radio voisine de celle en cours, en bouclant
	private UneRadio voisine(int sens) {
		// debut skips the campaign row. i starts at -1 for next and at 0 for previous, so when the
		// current radio is not in the list, next gives the first radio and previous gives the
		// last.
		int n = getCount(), debut = lignes.size() - n, i = sens > 0 ? -1 : 0;
		for (int k = 0; k < n; k++) {
			if (lignes.get(debut + k).getIdInterne() == radioEnCours.getIdInterne()) i = k;
		}
		// Adding n before the modulo keeps the index non-negative: with n = 5 and the current
		// radio at k = 0, previous gives (0 - 1 + 5) % 5 = 4, the last radio, and next from k = 4
		// gives 0.
		return lignes.get(debut + (i + sens + n) % n);
	}
	
	/**
	 * Looks up the full radio by internal id in the current data. If no radio matches, it builds a
	 * new radio from the model's id, name, url and image, so the caller gets a radio object either
	 * way.
	 */
	public UneRadio getRadioFromModelRadio(UneRadioModel m) {
		for (UneRadio r : jData.RADIOS) {
			if (r.getIdInterne() == m.getIdInterne()) {
				return r;
			}
		}
		UneRadio r = new UneRadio();
		r.ID = m.getIdInterne();
		r.setNom(m.getNom());
		r.setUrl(m.getUrl());
		r.LOGO = m.getUrlImage();
		return r;
	}
	
	/**
	 * Counts the campaign row too, unlike getCount.
	 */
	@Override
	public int getItemCount() { return lignes.size(); }
	
	@Override
	public Ligne onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Ligne(LayoutInflater.from(c).inflate(R.layout.ligne_radio, parent, false));
	}
	
	@Override
	public void onBindViewHolder(Ligne l, int position) {
		final UneRadio r = lignes.get(position);
		l.tvNom.setText(r.getNom());
		l.tvCats.setText((r.getCATEGORIE1() + " " + r.getCATEGORIE2() + " " + r.getCATEGORIE3()).trim());
		// A campaign row shows the ad label instead of a like count.
		l.tvLikes.setText(r.getCampagne() == null ? String.valueOf(r.getLikes()) : c.getString(R.string.pub));
		l.tvLikes.setCompoundDrawablesWithIntrinsicBounds(r.isLiked() ? R.mipmap.like_rose_player_on : R.mipmap.like_rose_player_off, 0, 0, 0);
		// Radios without an image keep the grey placeholder; the others are loaded by Picasso,
		// with the same placeholder shown while loading.
		if (r.getUrlImage().equals("")) {
			l.ivLogo.setImageResource(R.mipmap.note_carre_gris);
		} else {
			Picasso.with(c).load(r.getUrlImage()).placeholder(R.mipmap.note_carre_gris).into(l.ivLogo);
		}
		// The playing marker never shows on the campaign row, even if its id matches the current
		// radio.
		l.ivEnCours.setVisibility(r.getCampagne() == null && r.getIdInterne() == radioEnCours.getIdInterne() ? View.VISIBLE : View.GONE);
		l.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a campaign row opens its url through ACTION_VIEW and still passes the
				// row to the listener.
				if (r.getCampagne() != null) {
					c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(r.getCampagne().getUrl())));
				}
				listener.onClickRadio(r);
			}
		});
		l.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Every long tap is consumed, but it is reported only for real radios.
				if (r.getCampagne() == null) {
					listener.onLongClickRadio(r);
				}
				return true;
			}
		});
	}
	
	/**
	 * Holds the views of one ligne_radio row, looked up once for each created view.
	 */
	public static class Ligne extends RecyclerView.ViewHolder {
		TextView tvNom,tvCats,tvLikes;
		ImageView ivLogo,ivEnCours;
		
		Ligne(View v) {
			super(v);
			tvNom = (TextView) v.findViewById(R.id.textView_nom);
			tvCats = (TextView) v.findViewById(R.id.textView_cats);
			tvLikes = (TextView) v.findViewById(R.id.textView_likes);
			ivLogo = (ImageView) v.findViewById(R.id.imageView_logo_radio);
			ivEnCours = (ImageView) v.findViewById(R.id.imageView_en_cours);
		}
	}
}

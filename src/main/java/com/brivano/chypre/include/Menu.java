/*
 * Drives a row of seven menu buttons that map, by index, onto the first seven values of the page
 * enum. It highlights the active page and shows the playing state, the timer state and the liked
 * count. Taps go through clic, which sets the active page for every page except LIST_RADIO and
 * DETAIL and then calls the matching OnEvent method. setPageActive redraws the buttons and asks
 * the listener to refresh the radio list, so setOnEventListener must be called before any tap or
 * page change.
 */
package com.brivano.chypre.include;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivano.chypre.R;

public class Menu {
	
	// Pages, dans l'ordre des boutons ; MAJ_FLUX marque le bouton lecture
	public enum page { LIST_RADIO, DETAIL, LIKED, TIMER, AJOUT, SEARCH, PRIVACY, MAJ_FLUX }
	
	public interface OnEvent {
		void onClickList();
		void onClickDetail();
		void onClickLiked();
		void onClickTimer();
		void onClickAjouter();
		void onClickSearch();
		void onClickPrivacy();
		void haveToRefreshListRadio(page newPage);
	}
	
	public OnEvent onEvent;
	private Context c;
	private page pageActive = page.LIST_RADIO;
	/**
	 * Indexed by page ordinal; MAJ_FLUX has no button of its own.
	 */
	private TextView[] boutons = new TextView[7];
	private int nbLike = 0;
	private boolean playing = false,timerOn = false;
	
	public Menu(View v, Context c) {
		this.c = c;
		// The order of ids must match the enum order, since page.values()[i] ties each button to
		// its page.
		int[] ids = {R.id.bt_menu_liste, R.id.bt_menu_lecture, R.id.bt_menu_favoris, R.id.bt_menu_timer, R.id.bt_menu_ajout, R.id.bt_menu_recherche, R.id.bt_menu_privacy};
		for (int i = 0; i < ids.length; i++) {
			boutons[i] = (TextView) v.findViewById(ids[i]);
			final page p = page.values()[i];
			boutons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clic(p);
				}
			});
		}
		afficher();
	}
	
	// Liste et lecture : leurs handlers changent la page eux-memes
	private void clic(page p) {
		if (p != page.LIST_RADIO && p != page.DETAIL) {
			setPageActive(p);
		}
		switch (p) {
			case LIST_RADIO: onEvent.onClickList(); break;
			case DETAIL: onEvent.onClickDetail(); break;
			case LIKED: onEvent.onClickLiked(); break;
			case TIMER: onEvent.onClickTimer(); break;
			case AJOUT: onEvent.onClickAjouter(); break;
			case SEARCH: onEvent.onClickSearch(); break;
			// PRIVACY reaches the default branch; MAJ_FLUX has no button and so never comes here.
			default: onEvent.onClickPrivacy(); break;
		}
	}
	
	public void setOnEventListener(OnEvent e) { onEvent = e; }
	
	public page getPageActive() { return pageActive; }
	
	public void setPageActive(page p) {
		pageActive = p;
		afficher();
		onEvent.haveToRefreshListRadio(p);
	}
	
	public void setNbLike(int nb) { nbLike = nb; afficher(); }
	public void setPlaying() { playing = true; afficher(); }
	public void stopPlaying() { playing = false; afficher(); }
	public void setTimerOn() { timerOn = true; afficher(); }
	public void stopTimer() { timerOn = false; afficher(); }
	
	private void afficher() {
		// MAJ_FLUX highlights the lecture button at index 1.
		int actif = pageActive == page.MAJ_FLUX ? page.DETAIL.ordinal() : pageActive.ordinal();
		for (int i = 0; i < boutons.length; i++) {
			boutons[i].setBackgroundResource(i == actif ? R.color.bleu_fonce : R.color.bleu);
		}
		boutons[1].setText(playing ? R.string.menu_lecture_on : R.string.menu_lecture);
		// The favourites label is formatted with the liked count, so a count of 3 puts 3 into the
		// string's placeholder.
		boutons[2].setText(c.getString(R.string.menu_favoris, nbLike));
		boutons[3].setText(timerOn ? R.string.menu_timer_on : R.string.menu_timer);
	}
}

/*
 * Checks the radio list under Robolectric against the stub server's four radios. It covers
 * pull-to-refresh picking up a radio added to the server data, the cookie banner, search filtering
 * kept across launches, likes and the favourites page, a campaign row with banner placement, and
 * the landscape grid with state kept through recreation. A second lancer() in the same test sees
 * what the first launch stored, such as the cookie choice and the search text.
 */
package com.brivano.chypre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonObject;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.widget.EditText;

import com.brivano.chypre.include.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

public class ListeTest extends Socle {

	@Test
	public void demarrageListeRafraichieEtCookies() throws Exception {
		MainActivity a = lancer().get();
		// Row 1's expected name, categories and like count come from the stub data in
		// donnees.json.
		assertEquals(4, liste(a).getAdapter().getItemCount());
		View l = ligne(a, 1);
		assertEquals("Lefkosia FM", texte(l, R.id.textView_nom));
		assertEquals("Pop News", texte(l, R.id.textView_cats));
		assertEquals("7", texte(l, R.id.textView_likes));
		// Tirer pour rafraichir recharge depuis l'api
		JsonObject r = new JsonObject();
		r.addProperty("ID", 9);
		r.addProperty("NOM", "Ayia Napa Beats");
		r.addProperty("PAYS", "CY");
		r.add("CATEGORIES", new com.google.gson.JsonArray());
		r.addProperty("LIKES", 0);
		serveur.donnees.getAsJsonArray("RADIOS").add(r);
		// Calling onRefresh through SwipeRefreshLayout's private mListener field starts the same
		// reload a pull gesture would.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe))).onRefresh();
		// The fifth radio appears only after the reload response arrives, hence attendre.
		attendre(() -> liste(a).getAdapter().getItemCount() == 5);
		// Message cookies : OK le cache pour de bon
		View cookie = a.findViewById(R.id.include_cookie_message);
		assertEquals(View.VISIBLE, cookie.getVisibility());
		clic(cookie, R.id.button_cookie_ok);
		assertEquals(View.GONE, cookie.getVisibility());
		// A fresh launch keeps the banner hidden, which shows the OK choice persists.
		assertEquals(View.GONE, lancer().get().findViewById(R.id.include_cookie_message).getVisibility());
	}

	@Test
	public void rechercheFiltreEffaceEtGardee() throws Exception {
		MainActivity a = lancer().get();
		a.findViewById(R.id.bt_menu_recherche).performClick();
		assertNotEquals(0, a.findViewById(R.id.include_bar_input_search).getLayoutParams().height);
		EditText et = (EditText) a.findViewById(R.id.editText_text);
		// "OS" matches Kypros Pop, Lefkosia FM and Paphos Rock but not Limassol Jazz, so matching
		// ignores case. "zzz" matches nothing, and effacer restores all four rows.
		et.setText("OS");
		assertEquals(3, liste(a).getAdapter().getItemCount());
		et.setText("zzz");
		assertEquals(0, liste(a).getAdapter().getItemCount());
		clic(a.findViewById(R.id.include_bar_input_search), R.id.imageView_effacer);
		assertEquals(4, liste(a).getAdapter().getItemCount());
		// Gardee au lancement suivant, Back l'efface puis revient a la liste
		et.setText("lim");
		// The text "lim" carries into a new launch. That launch opens on the SEARCH page with only
		// Limassol Jazz. The first Back clears the filter and the second returns to LIST_RADIO.
		MainActivity b = lancer().get();
		assertEquals(Menu.page.SEARCH, b.menu.getPageActive());
		assertEquals(1, liste(b).getAdapter().getItemCount());
		b.onBackPressed();
		assertEquals(4, liste(b).getAdapter().getItemCount());
		b.onBackPressed();
		assertEquals(Menu.page.LIST_RADIO, b.menu.getPageActive());
	}

	@Test
	public void likesEtPageFavoris() throws Exception {
		MainActivity a = lancer().get();
		// A long click on row 0 likes it and shows 13. Liking row 2 from the detail page shows 4,
		// and the favourites label now counts 2.
		ligne(a, 0).performLongClick();
		assertEquals("13", texte(ligne(a, 0), R.id.textView_likes));
		ligne(a, 2).performClick();
		clic(a.findViewById(R.id.include_block_detail_lecture), R.id.imageView_btLike);
		assertEquals("4", texte(a, R.id.textView_nbLike));
		assertEquals(a.getString(R.string.menu_favoris, 2), texte(a, R.id.bt_menu_favoris));
		a.findViewById(R.id.bt_menu_favoris).performClick();
		// The favourites list holds two entries, with Limassol Jazz second. Each long click on row
		// 0 then removes one favourite, and reopening the page shows one fewer. At zero, the
		// empty-favourites layout expands from height 0 and the label reads 0.
		attendre(() -> liste(a).getAdapter().getItemCount() == 2 && texte(ligne(a, 1), R.id.textView_nom).equals("Limassol Jazz"));
		ligne(a, 0).performLongClick();
		a.findViewById(R.id.bt_menu_favoris).performClick();
		attendre(() -> liste(a).getAdapter().getItemCount() == 1);
		assertEquals(0, a.findViewById(R.id.linearLayoutPasDeFav).getLayoutParams().height);
		ligne(a, 0).performLongClick();
		a.findViewById(R.id.bt_menu_favoris).performClick();
		attendre(() -> liste(a).getAdapter().getItemCount() == 0);
		assertNotEquals(0, a.findViewById(R.id.linearLayoutPasDeFav).getLayoutParams().height);
		assertEquals(a.getString(R.string.menu_favoris, 0), texte(a, R.id.bt_menu_favoris));
	}

	@Test
	public void pubMaisonEtBanniere() throws Exception {
		// A CAMPAGNE object in PARAMETRES adds a fifth row at the top. Clicking it opens its URL
		// instead of the detail page. BANNIERE_POSITION TOP puts the banner view only in
		// main_ad_top.
		JsonObject camp = new JsonObject();
		camp.addProperty("TITRE", "Listen to Cyprus");
		camp.addProperty("URL", "http://127.0.0.1:8765/campagne");
		serveur.donnees.getAsJsonObject("PARAMETRES").add("CAMPAGNE", camp);
		serveur.donnees.getAsJsonObject("PARAMETRES").addProperty("BANNIERE_POSITION", "TOP");
		MainActivity a = lancer().get();
		assertEquals(5, liste(a).getAdapter().getItemCount());
		assertEquals("Listen to Cyprus", texte(ligne(a, 0), R.id.textView_nom));
		ligne(a, 0).performClick();
		assertEquals(Menu.page.LIST_RADIO, a.menu.getPageActive());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8765/campagne", i.getDataString());
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.main_ad_top)).getChildCount());
		assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.main_ad_bottom)).getChildCount());
	}

	@Test
	public void rotationGrilleEtEtatGarde() throws Exception {
		ActivityController<MainActivity> c = lancer();
		ligne(c.get(), 2).performClick();
		// The "+land" qualifier plus configurationChange switches the list to a 2-column grid.
		// After recreate, the detail block still names the radio chosen before, and the menu still
		// shows it playing.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(new Configuration(c.get().getResources().getConfiguration()));
		assertEquals(2, ((GridLayoutManager) liste(c.get()).getLayoutManager()).getSpanCount());
		c.recreate();
		attendre(() -> texte(c.get(), R.id.textView_nomRadio).equals("Limassol Jazz"));
		assertEquals(c.get().getString(R.string.menu_lecture_on), texte(c.get(), R.id.bt_menu_lecture));
	}
}

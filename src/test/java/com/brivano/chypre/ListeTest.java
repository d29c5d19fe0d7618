package com.brivano.chypre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;

public class ListeTest extends Socle {

	@Test
	public void demarrageListeRafraichieEtCookies() throws Exception {
		MainActivity a = lancer().get();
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
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe))).onRefresh();
		attendre(() -> liste(a).getAdapter().getItemCount() == 5);
		// Message cookies : OK le cache pour de bon
		View cookie = a.findViewById(R.id.include_cookie_message);
		assertEquals(View.VISIBLE, cookie.getVisibility());
		clic(cookie, R.id.button_cookie_ok);
		assertEquals(View.GONE, cookie.getVisibility());
		assertEquals(View.GONE, lancer().get().findViewById(R.id.include_cookie_message).getVisibility());
	}
}

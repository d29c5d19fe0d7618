/*
 * Covers the secondary pages: a personal category for the playing radio, sharing, and mapping
 * select labels to ids. It also covers the add-radio form (validation, sending and server
 * failure), the logo flow from permission to the updated image URL, and the privacy page. The
 * rating prompt driven by launch counts and the update splash close the list. Before lancer(),
 * serveur.donnees can be edited to change what the app receives, and serveur.ajouts records the
 * add requests the stub received.
 */
package com.brivano.chypre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.brivano.adapter.ListViewRadio;
import com.brivano.objet.JsonDataNeedsPageAjoutRadio;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PagesTest extends Socle {

	@Test
	public void categoriePersoDeLaRadioEnCours() throws Exception {
		MainActivity a = lancer().get();
		// The test waits for the categories response, seen as 6 entries in the country spinner,
		// before opening the detail page.
		attendre(() -> ((Spinner) a.findViewById(R.id.spinner_pays)).getCount() == 6);
		ligne(a, 3).performClick();
		View detail = a.findViewById(R.id.include_block_detail_lecture);
		assertNotEquals(0, detail.findViewById(R.id.textView_nomCategorieAdd).getLayoutParams().height);
		clic(detail, R.id.textView_nomCategorieAdd);
		// Dialog item 1 is "Rock". Choosing it fills the first category slot and collapses the add
		// label to height 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Rock", texte(detail, R.id.textView_nomCategorie1));
		assertEquals(0, detail.findViewById(R.id.textView_nomCategorieAdd).getLayoutParams().height);
		MainActivity b = lancer().get();
		// A new launch shows Rock in row 3's categories once the list has loaded, so the personal
		// category persists.
		attendre(() -> texte(ligne(b, 3), R.id.textView_cats).equals("Rock"));
	}

	@Test
	public void partage() throws Exception {
		MainActivity a = lancer().get();
		ligne(a, 0).performClick();
		clic(a.findViewById(R.id.include_block_detail_lecture), R.id.imageView_btPartager);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		// The shared text is a fixed English sentence holding the radio name and the url_app
		// resource.
		assertEquals("I am listening to Kypros Pop with the app Cyprus Radios " + a.getString(R.string.url_app), i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void idDuLibelleDuSelect() {
		// The object is built straight from the stub JSON. As asserted, "PAYS" as second argument
		// resolves a category label ("Rock" gives "2") and "CATEGORIE" resolves a country label
		// ("Greece" gives "GR"). "Category" yields an empty string.
		JsonDataNeedsPageAjoutRadio d = new Gson().fromJson(serveur.donnees, JsonDataNeedsPageAjoutRadio.class);
		assertEquals("2", d.getIdPaysOuCatFromLibelle("Rock", "PAYS"));
		assertEquals("GR", d.getIdPaysOuCatFromLibelle("Greece", "CATEGORIE"));
		assertEquals("", d.getIdPaysOuCatFromLibelle("Category", "PAYS"));
	}

	@Test
	public void ajoutRadioVerifieEnvoieEtErreur() throws Exception {
		MainActivity a = lancer().get();
		attendre(() -> ((Spinner) a.findViewById(R.id.spinner_pays)).getCount() == 6);
		a.findViewById(R.id.bt_menu_ajout).performClick();
		View p = a.findViewById(R.id.include_block_page_ajouter);
		EditText nom = (EditText) p.findViewById(R.id.editText_nomRadio), flux = (EditText) p.findViewById(R.id.editText_urlFlux);
		flux.setText("http://radio.example/live");
		// With only the stream filled, the empty name turns inputRouge while the stream stays
		// inputGris. Nothing reaches the server, since ajouts later holds only the valid request.
		clic(p, R.id.button_ajouter);
		assertEquals(a.getColor(R.color.inputRouge), nom.getCurrentTextColor());
		assertEquals(a.getColor(R.color.inputGris), flux.getCurrentTextColor());
		nom.setText("Nicosia Talk");
		((Spinner) p.findViewById(R.id.spinner_pays)).setSelection(2);
		clic(p, R.id.button_ajouter);
		attendre(() -> a.getString(R.string.demande_envoye).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", nom.getText().toString());
		assertEquals("Nicosia Talk", serveur.ajouts.get(0).get("nom"));
		assertEquals("2", serveur.ajouts.get(0).get("pays_cat"));
		assertEquals(4, liste(a).getAdapter().getItemCount());
		// With the stub stopped, the same valid submission ends in the erreur_ajout toast.
		serveur.arreter();
		nom.setText("Nicosia Talk");
		flux.setText("http://radio.example/live");
		clic(p, R.id.button_ajouter);
		attendre(() -> a.getString(R.string.erreur_ajout).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoPermissionAvisChoixEtEnvoi() throws Exception {
		MainActivity a = lancer().get();
		ligne(a, 0).performClick();
		clic(a.findViewById(R.id.include_block_detail_lecture), R.id.imageView_btAjoutLogo);
		// Adding a logo asks for READ_EXTERNAL_STORAGE. The test grants it and then calls
		// onRequestPermissionsResult itself with request code 20.
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		a.onRequestPermissionsResult(20, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		// OK on the notice dialog starts an image pick on the external images URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		Intent choix = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.PICK", choix.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, choix.getData());
		// L'image choisie : un fichier, retrouve par MediaStore
		final File f = File.createTempFile("logo", ".png");
		Files.write(f.toPath(), new byte[] {1, 2, 3, 4});
		shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String c) { return 0; }
			public String getString(int i) { return f.getPath(); }
			public void close() { }
		});
		shadowOf(a).receiveResult(choix, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://choix/1")));
		ListViewRadio lv = (ListViewRadio) liste(a).getAdapter();
		attendre(() -> lv.getJsonData().RADIOS.get(0).getUrlImage().equals("http://127.0.0.1:8765/logo/1"));
	}

	@Test
	public void privacyTexteEtFermer() throws Exception {
		MainActivity a = lancer().get();
		a.findViewById(R.id.bt_menu_privacy).performClick();
		View p = a.findViewById(R.id.include_block_page_privacy);
		assertEquals(View.VISIBLE, p.getVisibility());
		// The privacy text is fetched in the background, hence the wait. Closing hides the page
		// and shows the list again.
		attendre(() -> texte(p, R.id.textView_privacy).startsWith("Privacy policy:"));
		clic(p, R.id.button_fermer_privacy);
		assertEquals(View.GONE, p.getVisibility());
		assertEquals(View.VISIBLE, liste(a).getVisibility());
	}

	@Test
	public void notationAuxLancementsPuisFaite() throws Exception {
		JsonObject p = serveur.donnees.getAsJsonObject("PARAMETRES");
		// The first prompt is due at launch 3.
		p.addProperty("LIKE_NB_LAUNCH_1", 3);
		p.addProperty("LIKE_NB_LAUNCH_REPEAT", 0);
		lancer();
		// Lancement 2 : aucune valeur, et une repetition de 0 ne repete pas
		lancer();
		Dialog avant = ShadowDialog.getLatestDialog();
		MainActivity a = lancer().get();
		Dialog d = ShadowDialog.getLatestDialog();
		// Launch 3 is the first to show the dialog. Yes opens the store page, and a fourth launch
		// adds no new dialog.
		assertNotSame(avant, d);
		d.findViewById(R.id.rating_button_yes).performClick();
		assertEquals("market://details?id=com.brivano.chypre", shadowOf(a).getNextStartedActivity().getDataString());
		lancer();
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void splashMiseAJourUneFoisParDemarrage() throws Exception {
		JsonObject p = serveur.donnees.getAsJsonObject("PARAMETRES");
		// With these PARAMETRES the update splash appears. Download opens UPDATE_URL, and fermer
		// hides the splash.
		p.addProperty("UPDATE_VERSION_CODE", 2);
		p.addProperty("UPDATE_TITRE", "New version");
		p.addProperty("UPDATE_BOUTON", "Update");
		p.addProperty("UPDATE_FERMER", "Later");
		p.addProperty("UPDATE_URL", "market://details?id=com.brivano.chypre");
		MainActivity a = lancer().get();
		View s = a.findViewById(R.id.include_block_page_update_app);
		assertEquals(View.VISIBLE, s.getVisibility());
		assertEquals("New version", texte(s, R.id.textView_update_titre));
		clic(s, R.id.button_update_download);
		assertEquals("market://details?id=com.brivano.chypre", shadowOf(a).getNextStartedActivity().getDataString());
		clic(s, R.id.button_update_fermer);
		assertEquals(View.GONE, s.getVisibility());
		((ListViewRadio) liste(a).getAdapter()).reload();
		// The real sleep gives the background request time to finish before the looper runs its
		// result.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, s.getVisibility());
		// Bloquant : pas de bouton fermer
		p.addProperty("UPDATE_BLOQUE", true);
		View s2 = lancer().get().findViewById(R.id.include_block_page_update_app);
		// A new launch with UPDATE_BLOQUE true hides the close button.
		assertEquals(View.GONE, s2.findViewById(R.id.button_update_fermer).getVisibility());
	}
}

/*
 * Drives playback in MainActivity under Robolectric, using the stub server and the shadow
 * MediaPlayer. It covers buffering progress and the track title, volume and pause, NEXT/PREV/PAUSE
 * sent straight to the shared service, headset and call broadcasts, the state rules of
 * GestionRadio, a failing stream replaced through the add page, and the sleep timer. Time moves
 * only when the main looper is idled, so each timing check rests on the MediaInfo given to
 * ShadowMediaPlayer.
 */
package com.brivano.chypre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.brivano.chypre.include.Menu;
import com.brivano.objet.UneRadio;
import com.brivano.utils.GestionRadio;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

public class LectureTest extends Socle {

	private static String titre(MainActivity a) {
		return texte(a.findViewById(R.id.include_block_detail_lecture), R.id.textView_titreMusique);
	}

	private static String nom(MainActivity a) {
		return texte(a.findViewById(R.id.include_block_detail_lecture), R.id.textView_nomRadio);
	}

	@Test
	public void lectureBufferingTitreVolumeEtArret() throws Exception {
		// Duration is 600000 ms and the preparation delay is 1000 ms, so preparing ends only once
		// the looper has been idled past one second.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 1000));
		MainActivity a = lancer().get();
		ligne(a, 0).performClick();
		assertEquals(Menu.page.DETAIL, a.menu.getPageActive());
		assertEquals("Kypros Pop", nom(a));
		// At 500 ms the player is still preparing, so the buffering bar is open and shows 4%.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(0, a.findViewById(R.id.include_bar_buffering).getLayoutParams().height);
		assertEquals("4%", texte(a, R.id.textView_valueBuffering));
		// The extra 600 ms brings the total to 1100 ms, past the 1000 ms delay. Playback starts,
		// the title arrives and the bar collapses to height 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		attendre(() -> titre(a).equals("Anna Maria - Summer Sea"));
		assertEquals(0, a.findViewById(R.id.include_bar_buffering).getLayoutParams().height);
		assertEquals(a.getString(R.string.menu_lecture_on), texte(a, R.id.bt_menu_lecture));
		// Volume
		((SeekBar) a.findViewById(R.id.seekBar_volume)).setProgress(100);
		AudioManager am = (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
		// The test expects full SeekBar progress to set the music stream to its maximum volume.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Play/pause on a playing radio stops it, and the menu label goes back from
		// menu_lecture_on to menu_lecture.
		clic(a.findViewById(R.id.include_block_detail_lecture), R.id.imageView_btPlayPause);
		assertEquals(a.getString(R.string.menu_lecture), texte(a, R.id.bt_menu_lecture));
	}

	@Test
	public void bufferingArreteApresDestroy() throws Exception {
		// A 5000 ms preparation delay keeps the player buffering when the activity is destroyed at
		// 500 ms.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 5000));
		ActivityController<MainActivity> c = lancer();
		ligne(c.get(), 0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		c.pause().stop().destroy();
		String avant = texte(c.get(), R.id.textView_valueBuffering);
		// Another 500 ms of looper time must leave the buffering percentage unchanged, so the
		// periodic update may not outlive the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(avant, texte(c.get(), R.id.textView_valueBuffering));
	}

	@Test
	public void notificationSuivantePrecedenteEtRecepteurs() throws Exception {
		MainActivity a = lancer().get();
		ligne(a, 0).performClick();
		// Intents go directly to onStartCommand of the same service instance the activity is bound
		// to, as a notification button would send them. NEXT from row 0 lands on row 1, "Lefkosia
		// FM".
		service.onStartCommand(new Intent("NEXT"), 0, 1);
		assertEquals("Lefkosia FM", nom(a));
		service.onStartCommand(new Intent("PREV"), 0, 1);
		// Two PREV from index 1 go to 0 and then wrap to the last of the four radios, "Paphos
		// Rock".
		service.onStartCommand(new Intent("PREV"), 0, 1);
		assertEquals("Paphos Rock", nom(a));
		// Second clic sur la radio en cours : arret
		ligne(a, 3).performClick();
		// Row 3 was already playing, so the click stops it, and NEXT then starts playback again.
		assertEquals(false, service.isPlaying());
		service.onStartCommand(new Intent("NEXT"), 0, 1);
		assertEquals(true, service.isPlaying());
		service.onStartCommand(new Intent("PAUSE"), 0, 1);
		assertEquals(a.getString(R.string.menu_lecture), texte(a, R.id.bt_menu_lecture));
		// Casque debranche, puis appel decroche
		ligne(a, 1).performClick();
		// A headset plug broadcast with state 0 (unplugged) must stop playback. The broadcast is
		// delivered only when the looper is idled.
		a.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, service.isPlaying());
		ligne(a, 1).performClick();
		a.sendBroadcast(new Intent("android.intent.action.ANSWER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, service.isPlaying());
	}

	@Test
	public void reglesDesEtats() throws Exception {
		MainActivity a = lancer().get();
		// The private mGestionRadio is read by reflection. State codes seen here: 2 at start,
		// unchanged by setPlay with no radio; 0 after setBuffering and then setPlay; 3 after
		// setError, where setPlay no longer changes it; setPlayForce brings it back to 0.
		GestionRadio g = champ(a, "mGestionRadio");
		assertEquals(2, g.getEtatCourant());
		// With no radio chosen, getRadioCourante reports internal id -1.
		assertEquals(-1, g.getRadioCourante().getIdInterne());
		g.setPlay();
		assertEquals(2, g.getEtatCourant());
		UneRadio r = new UneRadio();
		r.ID = 7;
		g.setBuffering(r);
		// setBuffering(null) keeps radio 7 as current, and so does setRadioCouranteIfNotSet
		// further down.
		g.setBuffering(null);
		assertEquals(7, g.getRadioCourante().getIdInterne());
		g.setPlay();
		assertEquals(0, g.getEtatCourant());
		g.setError();
		g.setPlay();
		assertEquals(3, g.getEtatCourant());
		g.setPlayForce();
		assertEquals(0, g.getEtatCourant());
		g.setRadioCouranteIfNotSet(new UneRadio());
		assertEquals(7, g.getRadioCourante().getIdInterne());
	}

	@Test
	public void fluxEnErreurPuisMisAJour() throws Exception {
		MainActivity a = lancer().get();
		View detail = a.findViewById(R.id.include_block_detail_lecture);
		// The shadow player throws IOException for the stream URL of row 3. Clicking it therefore
		// shows erreur_flux as the title and reveals the button that opens the stream update.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8765/flux/4"), new IOException("flux mort"));
		ligne(a, 3).performClick();
		assertEquals(a.getString(R.string.erreur_flux), titre(a));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_detail_go_to_maj_flux).getVisibility());
		clic(detail, R.id.bt_detail_go_to_maj_flux);
		View ajout = a.findViewById(R.id.include_block_page_ajouter);
		// The add page opens prefilled with the failing radio's name.
		assertEquals("Paphos Rock", texte(ajout, R.id.editText_nomRadio));
		((android.widget.EditText) ajout.findViewById(R.id.editText_urlFlux)).setText("http://127.0.0.1:8765/flux/3");
		clic(ajout, R.id.button_ajouter);
		assertEquals(Menu.page.DETAIL, a.menu.getPageActive());
		attendre(() -> titre(a).equals("Old Port Trio - Night Walk"));
		// The stub server's RADIOS[3] gets a URL field only once the update request has reached
		// it, hence the wait.
		attendre(() -> serveur.donnees.getAsJsonArray("RADIOS").get(3).getAsJsonObject().has("URL"));
		assertEquals("http://127.0.0.1:8765/flux/3", serveur.donnees.getAsJsonArray("RADIOS").get(3).getAsJsonObject().get("URL").getAsString());
	}

	@Test
	public void minuteurJusquaZeroPuisAnnule() throws Exception {
		MainActivity a = lancer().get();
		ligne(a, 0).performClick();
		a.findViewById(R.id.bt_menu_timer).performClick();
		View page = a.findViewById(R.id.include_block_page_timer);
		assertEquals(View.VISIBLE, page.getVisibility());
		((android.widget.EditText) page.findViewById(R.id.editText_minutes)).setText("1");
		clic(page, R.id.button_valider);
		assertEquals(a.getString(R.string.menu_timer_on), texte(a, R.id.bt_menu_timer));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("0:30", texte(page, R.id.textView_restant));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(false, service.isPlaying());
		assertEquals(a.getString(R.string.menu_lecture), texte(a, R.id.bt_menu_lecture));
		assertEquals(a.getString(R.string.menu_timer), texte(a, R.id.bt_menu_timer));
		// Annuler arrete le decompte
		a.findViewById(R.id.bt_menu_timer).performClick();
		// The timer is started again with the same one minute and cancelled at once. After 61 s
		// the remaining time still reads 0:00.
		clic(page, R.id.button_valider);
		clic(page, R.id.button_annuler);
		assertEquals(a.getString(R.string.menu_timer), texte(a, R.id.bt_menu_timer));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("0:00", texte(page, R.id.textView_restant));
	}
}

/*
 * Base class for the Robolectric tests. Before each test it starts the stub API server on port
 * 8765 from stubs/server/donnees.json and creates MyPlayerService. It registers that service's
 * binder so the activity's bindService reaches the same instance, and sets a default MediaInfo;
 * the server is stopped after each test. The helpers launch MainActivity and wait for its list,
 * poll a condition while idling the main looper, lay out the list to reach a row, read texts,
 * click and idle, and read private fields.
 */
package com.brivano.chypre;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivano.utils.MyPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import serveur.ServeurApi;

// Socle des tests : serveur de l'api, hote du service et du MediaPlayer, attente des taches de fond
@RunWith(RobolectricTestRunner.class)
public abstract class Socle {
	protected ServeurApi serveur;
	protected Application app;
	protected MyPlayerService service;

	@Before
	public void demarrer() throws Exception {
		serveur = new ServeurApi(8765, "stubs/server/donnees.json");
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(MyPlayerService.class);
		// Because binding returns this binder, the activity and the service field share one
		// instance. That is why tests can call onStartCommand and isPlaying directly.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyPlayerService.class), service.onBind(null));
		// The duration is 600000 ms with no preparation delay, so preparing completes as soon as
		// the looper runs. LectureTest sets its own delays.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void arreter() {
		serveur.arreter();
	}

	// Lance l'activite et attend la liste
	protected ActivityController<MainActivity> lancer() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() runs create through resume, but the list fills only after the stub server
		// answers, so lancer waits for at least one row.
		attendre(() -> liste(c.get()).getAdapter().getItemCount() > 0);
		return c;
	}

	/**
	 * Runs up to 200 rounds of idle, check, then a 50 ms sleep, about 10 s in all. The sleep gives
	 * background work such as HTTP calls real time, and idle runs the results they post to the
	 * main thread. The test fails if the condition never holds.
	 */
	protected static void attendre(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		fail("condition jamais remplie");
	}

	protected static RecyclerView liste(MainActivity a) {
		return (RecyclerView) a.findViewById(R.id.listView_radio);
	}

	// Vue de la ligne i de la liste, mise en page
	protected static View ligne(MainActivity a, int i) {
		RecyclerView rv = liste(a);
		// RecyclerView binds rows only during layout, so measuring and laying out at 480x800 is
		// what lets findViewHolderForAdapterPosition return a row. A row beyond that area gives
		// null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv.findViewHolderForAdapterPosition(i).itemView;
	}

	protected static String texte(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String texte(MainActivity a, int id) {
		return texte(a.getWindow().getDecorView(), id);
	}

	// Champ prive (GestionRadio de l'activite)
	@SuppressWarnings("unchecked")
	protected static <T> T champ(Object o, String nom) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(nom);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	protected static void clic(View v, int id) {
		v.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the test checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Plays one radio stream at a time with MediaPlayer as a foreground service, with a notification
 * whose previous, pause and next actions come back through onStartCommand. Player callbacks
 * compare their player with mp, so an old player's late events are dropped. The ICY title thread
 * instead stops when the generation counter, raised by each stop, moves on. After playback starts,
 * that thread reads the stream's ICY metadata and posts new titles to the main thread. A sleep
 * timer counts down on the main-thread handler and stops playback at zero.
 */
package com.brivano.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brivano.chypre.R;
import com.radios.radiolib.objet.UneRadioModel;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Service de lecture : MediaPlayer, notification, titres ICY, minuteur
public class MyPlayerService extends Service {
	
	/**
	 * Binder returned to clients so that MyPlayer can reach this service instance.
	 */
	public class Lien extends Binder {
		MyPlayerService getService() { return MyPlayerService.this; }
	}
	
	MyPlayer.OnPlayerListener listener;
	private Lien lien = new Lien();
	/**
	 * Uses the main looper, so timer ticks and title updates run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mp;
	private UneRadioModel radio = new UneRadioModel();
	private boolean enLecture = false;
	// Change a chaque lecture ou arret : les anciens lecteurs et fils se taisent
	private volatile int generation = 0;
	private int secRestantes = 0;
	
	@Override
	public IBinder onBind(Intent intent) { return lien; }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a null action gives an empty action, which matches no branch.
		String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
		// Notification actions do nothing while no listener is attached.
		if (listener != null) {
			if (action.equals("PAUSE")) {
				stop();
				listener.OnPlayerPauseListener();
			} else if (action.equals("NEXT")) {
				listener.OnPlayerNextAsked();
			} else if (action.equals("PREV")) {
				listener.OnPlayerPreviousAsked();
			}
		}
		// If the system kills the service, it is not recreated.
		return START_NOT_STICKY;
	}
	
	public boolean isPlaying() { return enLecture; }
	public UneRadioModel getRadio() { return radio; }
	
	public void play(UneRadioModel r, int icone, int iconePause, int iconeNotif, Class<?> activite) {
		// Stops any previous player first, which also raises generation so the old title thread
		// ends.
		stop();
		radio = r;
		enLecture = true;
		final MediaPlayer m = new MediaPlayer();
		mp = m;
		try {
			m.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m.setDataSource(r.getUrl());
			m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer p) {
					// m != mp means a newer play or a stop has replaced this player, so a late
					// prepare is ignored.
					if (m != mp) return;
					m.start();
					if (listener != null) listener.OnPlayerPlayListener();
					// Title reading starts only once the audio has started.
					lireTitres();
				}
			});
			m.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer p, int percent) {
					if (m == mp && listener != null) listener.OnPlayerBufferingListener(percent);
				}
			});
			m.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer p, int what, int extra) {
					if (m == mp) erreur();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// its completion listener.
					return true;
				}
			});
			// Preparation is asynchronous, and the prepared listener starts playback later.
			m.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A bad url or data source ends here: the player is stopped, the listener hears of the
			// error, and no notification is posted.
			erreur();
			return;
		}
		// Reports 0% buffering at once and posts the foreground notification before the stream is
		// ready.
		if (listener != null) listener.OnPlayerBufferingListener(0);
		notification(icone, iconePause, iconeNotif, activite);
	}
	
	private void erreur() {
		stop();
		if (listener != null) {
			listener.OnPlayerErrorListener("");
			listener.OnPlayerTitleChangeListener(getString(R.string.erreur_flux), true);
		}
	}
	
	public void stop() {
		// generation is raised first so the title thread and any queued title post drop out.
		generation++;
		enLecture = false;
		if (mp != null) {
			try {
				mp.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// release frees the native player even when stop threw.
			mp.release();
			mp = null;
		}
		// Also removes the notification.
		stopForeground(true);
	}
	
	private void notification(int icone, int iconePause, int iconeNotif, Class<?> activite) {
		Notification.Builder b;
		// Android O and later need a channel, and a low-importance channel keeps the notification
		// silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("lecture", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(this, "lecture");
		} else {
			b = new Notification.Builder(this);
		}
		// FLAG_IMMUTABLE is added only from Android M onward, where the flag exists.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		// Each action sends an intent back to this service with PREV, PAUSE or NEXT, which
		// onStartCommand reads.
		b.setSmallIcon(iconeNotif)
			.setLargeIcon(BitmapFactory.decodeResource(getResources(), icone))
			.setContentTitle(radio.getNom())
			.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, activite), flags))
			.addAction(android.R.drawable.ic_media_previous, getString(R.string.precedent), PendingIntent.getService(this, 1, new Intent(this, MyPlayerService.class).setAction("PREV"), flags))
			.addAction(iconePause, getString(R.string.pause), PendingIntent.getService(this, 2, new Intent(this, MyPlayerService.class).setAction("PAUSE"), flags))
			.addAction(android.R.drawable.ic_media_next, getString(R.string.suivant), PendingIntent.getService(this, 3, new Intent(this, MyPlayerService.class).setAction("NEXT"), flags));
		// Runs in the foreground under notification id 1, which each play replaces.
		startForeground(1, b.build());
	}
	
	// Lit le flux avec les metadonnees ICY et remonte chaque nouveau StreamTitle
	private void lireTitres() {
		// The generation is captured so the thread loops only until the next stop or play.
		final int gen = generation;
		final String url = radio.getUrl();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Opens a second connection to the same url, separate from MediaPlayer's, and
					// asks for inline metadata.
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setRequestProperty("Icy-MetaData", "1");
					// icy-metaint gives the number of audio bytes between metadata blocks; without
					// that header parseInt throws, and the thread ends after printing the stack
					// trace.
					byte[] audio = new byte[Integer.parseInt(con.getHeaderField("icy-metaint"))];
					DataInputStream in = new DataInputStream(con.getInputStream());
					String dernier = "";
					while (gen == generation) {
						in.readFully(audio);
						// The length byte counts 16-byte units, so 2 means 32 bytes and 0 means an
						// empty block with no title.
						byte[] meta = new byte[in.readUnsignedByte() * 16];
						in.readFully(meta);
						String s = new String(meta, "UTF-8");
						int d = s.indexOf("StreamTitle='");
						if (d >= 0) {
							// Adding 13 skips the length of StreamTitle=' , and the title ends at
							// the next ';.
							final String titre = s.substring(d + 13, s.indexOf("';", d));
							// Only changes are posted, so a repeated title is reported once.
							if (!titre.equals(dernier)) {
								dernier = titre;
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Checked again on the main thread, since a stop may
										// happen between posting and running.
										if (gen == generation && listener != null) listener.OnPlayerTitleChangeListener(titre, false);
									}
								});
							}
						}
					}
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// Minuteur : decompte chaque seconde, arret a zero
	private Runnable tic = new Runnable() {
		@Override
		public void run() {
			// Each tick removes one second: starting from 3, the listener gets 2, 1 and 0, and
			// then playback stops.
			secRestantes--;
			if (listener != null) listener.OnPlayerServiceTimerListener(secRestantes);
			if (secRestantes > 0) {
				handler.postDelayed(this, 1000);
			} else {
				stop();
				if (listener != null) listener.OnPlayerServiceStopListener();
			}
		}
	};
	
	/**
	 * Replaces any running countdown, and the first tick comes one second later.
	 */
	public void ActivateTimer(int sec) {
		secRestantes = sec;
		handler.removeCallbacks(tic);
		handler.postDelayed(tic, 1000);
		if (listener != null) listener.OnPlayerServiceTimerListener(sec);
	}
	
	/**
	 * Cancels the countdown without touching playback, and reports 0.
	 */
	public void DeactivateTimer() {
		handler.removeCallbacks(tic);
		secRestantes = 0;
		if (listener != null) listener.OnPlayerServiceTimerListener(0);
	}
	
	@Override
	public void onDestroy() {
		// The pending tick is removed so it cannot run after the service is destroyed.
		handler.removeCallbacks(tic);
		stop();
		super.onDestroy();
	}
}

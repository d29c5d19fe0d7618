/*
 * Client side of the playback service. The constructor binds MyPlayerService with
 * BIND_AUTO_CREATE; once connected, the service receives this object's listener, and the listener
 * is told whether the service was already playing. play starts the service so that it outlives the
 * binding, then hands the radio to it. destroy detaches the listener, stops the service only when
 * nothing is playing, and unbinds.
 */
package com.brivano.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivano.objet.UneRadio;
import com.radios.radiolib.objet.UneRadioModel;

// Lie le service de lecture et lui passe le listener
public class MyPlayer {
	
	public interface OnPlayerListener {
		void OnPlayerNextAsked();
		void OnPlayerPreviousAsked();
		void OnPlayerPlayListener();
		void OnPlayerBufferingListener(int value_buffering);
		void OnPlayerServiceTimerListener(int sec_restantes);
		void OnPlayerErrorListener(String error);
		void OnPlayerTitleChangeListener(String s, boolean isError);
		void OnPlayerInitNotPlayingListener();
		void OnPlayerInitPlayingListener(UneRadioModel r);
		void OnPlayerPauseListener();
		void OnPlayerServiceStopListener();
	}
	
	/**
	 * Null until onServiceConnected and again after a disconnect; play uses it directly, so play
	 * must only be called after the connection is made.
	 */
	public MyPlayerService mService;
	private Context c;
	private OnPlayerListener listener;
	
	private ServiceConnection connexion = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((MyPlayerService.Lien) binder).getService();
			// The service receives whichever listener is set at connection time; a listener set
			// later does not reach it.
			mService.listener = listener;
			if (mService.isPlaying()) {
				listener.OnPlayerInitPlayingListener(mService.getRadio());
			} else {
				listener.OnPlayerInitNotPlayingListener();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	
	public MyPlayer(Context c) {
		this.c = c;
		c.bindService(new Intent(c, MyPlayerService.class), connexion, Context.BIND_AUTO_CREATE);
	}
	
	public void SetOnPlayerListener(OnPlayerListener l) { listener = l; }
	
	public void play(UneRadio r, int icone, int iconePause, int iconeNotif, Class<?> activite) {
		// startService keeps playback running after unbinding, since a service that is only bound
		// stops when its last client leaves.
		c.startService(new Intent(c, MyPlayerService.class));
		mService.play(r, icone, iconePause, iconeNotif, activite);
	}
	
	public void stop() {
		if (mService != null) {
			mService.stop();
		}
	}
	
	// Delie le service, et l'arrete si rien ne joue
	public void destroy() {
		if (mService != null) {
			// Clearing the listener stops callbacks into a screen that is going away, while
			// playback may continue.
			mService.listener = null;
			if (!mService.isPlaying()) {
				c.stopService(new Intent(c, MyPlayerService.class));
			}
		}
		c.unbindService(connexion);
	}
}

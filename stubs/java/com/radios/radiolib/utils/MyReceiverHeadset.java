// Stand-in for radiolib's headset receiver (the maker's library, not to be had): tells when headphones are unplugged.
package com.radios.radiolib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiverHeadset extends BroadcastReceiver {
	public interface OnEventListener {
		void OnChangeFocusAudioListener();
	}

	private OnEventListener listener;

	public void SetOnEventListener(OnEventListener l) {
		listener = l;
	}

	@Override
	public void onReceive(Context c, Intent i) {
		// La diffusion collante recue a l'enregistrement ne compte pas
		if (!isInitialStickyBroadcast() && i.getIntExtra("state", -1) == 0 && listener != null) {
			listener.OnChangeFocusAudioListener();
		}
	}
}

// Stand-in for radiolib's call receiver (the maker's library, not to be had): tells when a call is answered.
package com.radios.radiolib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiverAnswer extends BroadcastReceiver {
	public interface OnEventListenerAnswer {
		void OnAnswerListener();
	}

	private OnEventListenerAnswer listener;

	public void SetOnEventListenerAnswer(OnEventListenerAnswer l) {
		listener = l;
	}

	@Override
	public void onReceive(Context c, Intent i) {
		if (listener != null) {
			listener.OnAnswerListener();
		}
	}
}

/*
 * Shows a privacy panel whose text is fetched from WsApi in the background each time the panel is
 * opened. Its close button only asks the listener to close, so setOnEventListener must be called
 * before the button is tapped.
 */
package com.brivano.chypre.include;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.brivano.chypre.R;
import com.brivano.utils.WsApi;

public class PagePrivacy {
	
	public interface OnEvent {
		void wantClose();
	}
	
	private View v;
	private TextView tvTexte;
	private WsApi api;
	private OnEvent onEvent;
	
	public PagePrivacy(View v, Typeface normal, Typeface bold, WsApi api) {
		this.v = v;
		this.api = api;
		tvTexte = (TextView) v.findViewById(R.id.textView_privacy);
		tvTexte.setTypeface(normal);
		v.findViewById(R.id.button_fermer_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				onEvent.wantClose();
			}
		});
	}
	
	public void setOnEventListener(OnEvent e) { onEvent = e; }
	
	// Charge le texte depuis l'api a chaque ouverture
	public void show() {
		// A second show while the panel is visible does nothing, so no duplicate request is
		// started.
		if (v.getVisibility() == View.VISIBLE) return;
		v.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... p) {
				try {
					return api.getPrivacy();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			protected void onPostExecute(String s) {
				// On failure the previous text, or the layout's own text, stays.
				if (s != null) {
					tvTexte.setText(s);
				}
			}
		}.execute();
	}
	
	public void hide() { v.setVisibility(View.GONE); }
}

/*
 * Shows an update panel with a title, a message, a download button and a close button; the panel
 * is hidden when built. show fills in the texts and points the download button at the given url. A
 * blocked update hides the close button, so the panel cannot be dismissed from here.
 */
package com.brivano.chypre.include;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivano.chypre.R;

public class PageDownloadApp {
	private View v;
	private Context c;
	private TextView tvTitre,tvMessage;
	private Button bDownload,bFermer;
	
	public PageDownloadApp(View v, Typeface normal, Typeface bold, Context c) {
		this.v = v;
		this.c = c;
		tvTitre = (TextView) v.findViewById(R.id.textView_update_titre);
		tvMessage = (TextView) v.findViewById(R.id.textView_update_message);
		bDownload = (Button) v.findViewById(R.id.button_update_download);
		bFermer = (Button) v.findViewById(R.id.button_update_fermer);
		tvTitre.setTypeface(bold);
		tvMessage.setTypeface(normal);
		bFermer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				hide();
			}
		});
		hide();
	}
	
	public void show(String titre, String message, String button, String close, final String url, boolean blocked) {
		tvTitre.setText(titre);
		tvMessage.setText(message);
		bDownload.setText(button);
		bFermer.setText(close);
		// When blocked, only the download button remains.
		bFermer.setVisibility(blocked ? View.GONE : View.VISIBLE);
		// The click listener is replaced on each call, so it always opens the latest url.
		bDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		v.setVisibility(View.VISIBLE);
	}
	
	public void hide() { v.setVisibility(View.GONE); }
}

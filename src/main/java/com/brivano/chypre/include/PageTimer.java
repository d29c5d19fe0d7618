/*
 * Sleep timer panel: the user types a number of minutes and validates, and the listener receives
 * that duration in seconds, while cancel is passed on unchanged. The remaining-time label is set
 * from outside through setSecondesRestantes and starts at 0:00.
 */
package com.brivano.chypre.include;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivano.chypre.R;

public class PageTimer {
	
	public interface OnEvent {
		void onValidate(int sec_restantes);
		void onCancel();
	}
	
	private View v;
	private EditText etMinutes;
	private TextView tvRestant;
	private OnEvent onEvent;
	
	public PageTimer(View v, Typeface normal, Typeface bold, Context c) {
		this.v = v;
		etMinutes = (EditText) v.findViewById(R.id.editText_minutes);
		tvRestant = (TextView) v.findViewById(R.id.textView_restant);
		etMinutes.setTypeface(normal);
		tvRestant.setTypeface(bold);
		v.findViewById(R.id.button_valider).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				int minutes = 0;
				try {
					minutes = Integer.parseInt(etMinutes.getText().toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				onEvent.onValidate(minutes * 60);
			}
		});
		v.findViewById(R.id.button_annuler).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				onEvent.onCancel();
			}
		});
		setSecondesRestantes(0);
	}
	
	public void setOnEventListener(OnEvent e) { onEvent = e; }
	
	public void setSecondesRestantes(int sec) {
		// Formats minutes and zero-padded seconds, so 125 gives 2:05.
		tvRestant.setText(String.format("%d:%02d", sec / 60, sec % 60));
	}
	
	public void show() { v.setVisibility(View.VISIBLE); }
	public void hide() { v.setVisibility(View.GONE); }
}

// Stand-in for radiolib's ad mediation (an ad service, not rebuilt): puts a plain "Pub" placeholder where the banner goes.
package com.radios.radiolib.mediation;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Mediation {
	private int nbActions = 0;

	public static int calculHeightBan(Context c) {
		return (int) (50 * c.getResources().getDisplayMetrics().density);
	}

	public void afficheBanniere(String regie, RelativeLayout conteneur) {
		conteneur.removeAllViews();
		TextView tv = new TextView(conteneur.getContext());
		tv.setText("Pub " + regie);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(Color.LTGRAY);
		conteneur.addView(tv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calculHeightBan(conteneur.getContext())));
	}

	public void addAction() {
		nbActions++;
	}

	public void onPause() {
		Log.i("Mediation", "pause, actions " + nbActions);
	}

	public void onResume() {
		Log.i("Mediation", "resume");
	}
}

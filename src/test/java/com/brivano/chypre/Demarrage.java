/*
 * Launches the app once against the stub API on the local server, prints each list row's name,
 * categories and like count, and draws the whole window into target/ecran.png.
 */
package com.brivano.chypre;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Exemple de demarrage (pas un test) : lance l'app contre le serveur de remplacement, affiche les lignes, capture l'ecran
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage extends Socle {

	@Test
	public void ouvrirApp() throws Exception {
		MainActivity a = lancer().get();
		for (int i = 0; i < liste(a).getAdapter().getItemCount(); i++) {
			View l = ligne(a, i);
			System.out.println(texte(l, R.id.textView_nom) + " | " + texte(l, R.id.textView_cats) + " | " + texte(l, R.id.textView_likes) + " likes");
		}
		View ecran = a.getWindow().getDecorView();
		// The decor view is measured and laid out at a fixed 480x800 so its views have real bounds
		// before being drawn into a bitmap of the same size.
		ecran.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ecran.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		ecran.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/ecran.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Ecran : target/ecran.png");
	}
}

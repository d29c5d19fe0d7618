// Stand-in for radiolib's FlowLayout (the maker's library, not to be had): lays its children in lines, wrapping when a line is full.
package com.radios.radiolib.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
	public FlowLayout(Context c, AttributeSet a) {
		super(c, a);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		int largeur = MeasureSpec.getSize(wSpec);
		int x = 0, y = 0, hLigne = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getVisibility() == GONE) continue;
			measureChild(v, wSpec, hSpec);
			if (x > 0 && x + v.getMeasuredWidth() > largeur) {
				x = 0;
				y += hLigne;
				hLigne = 0;
			}
			x += v.getMeasuredWidth();
			hLigne = Math.max(hLigne, v.getMeasuredHeight());
		}
		setMeasuredDimension(largeur, resolveSize(y + hLigne, hSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0, y = 0, hLigne = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getVisibility() == GONE) continue;
			if (x > 0 && x + v.getMeasuredWidth() > r - l) {
				x = 0;
				y += hLigne;
				hLigne = 0;
			}
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
			x += v.getMeasuredWidth();
			hLigne = Math.max(hLigne, v.getMeasuredHeight());
		}
	}
}

// Stand-in for Google Mobile Ads' AdView: no ad service is reached; a loaded banner is a plain box.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF333333);
		setGravity(Gravity.CENTER);
		setText("Ad");
		Log.d("AdView", "banner loaded");
	}
}

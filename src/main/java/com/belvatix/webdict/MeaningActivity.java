/*
 * Builds its screen in code instead of from a layout: a vertical stack with the spelling in 24sp
 * text above the meaning.
 */
package com.belvatix.webdict;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the Word passed in the "word" extra: its spelling and meaning.
 */
public class MeaningActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Word word = getIntent().getParcelableExtra("word");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView spell = new TextView(this);
		spell.setTextSize(24);
		TextView mean = new TextView(this);
		// Without a "word" extra both views stay empty instead of failing.
		if (word != null) {
			spell.setText(word.spell);
			mean.setText(word.mean);
		}
		layout.addView(spell);
		layout.addView(mean);
		setContentView(layout);
	}
}

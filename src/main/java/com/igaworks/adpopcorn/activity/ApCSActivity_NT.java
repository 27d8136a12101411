package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.APLog;

/** The customer-service page: what the offerwall wrote to the CS log, for the user to report. */
public class ApCSActivity_NT extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView log = new TextView(this);
		// Selectable so the user can copy lines into a report; the log is read once here, so lines
		// written while the screen is open don't appear.
		log.setTextIsSelectable(true);
		log.setText(APLog.read_cs_log(this));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(log);
		setContentView(scroll);
	}
}

/*
 * Activity showing the wizz layout with three text links that open the help, verify and
 * open-source license screens. It finishes itself whenever it is paused, so opening any of those
 * screens or leaving the app closes it. Returning from a linked screen therefore goes back past it
 * instead of to it.
 */
package com.evvilin.colorize.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvilin.colorize.hd.ui.HelpActivity;
import com.evvilin.colorize.hd.ui.OpenSourceLicenseActivity;
import com.evvilin.colorize.hd.ui.VerifyActivity;

public class WizzActivity extends Activity {
	private Context mContext;

	/**
	 * Starting one of the linked activities pauses this one, so the activity is finished instead
	 * of staying on the back stack.
	 */
	@Override
    protected void onPause() {
        super.onPause();
        finish();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizz);
		
		findViewById(R.id.textGuide).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HelpActivity.class);	
				startActivity(intent);
			}
		});
		
		findViewById(R.id.textPro).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), VerifyActivity.class);	
				startActivity(intent);
			}
		});
		
		findViewById(R.id.textOpenSource).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), OpenSourceLicenseActivity.class);	
				startActivity(intent);
			}
		});
	}
}

/*
 * Shows a step-by-step guide to adding the widget, one step per tap of the next button. The click
 * listener increments mIndex and calls showDetails, which picks the image and text for that step;
 * onCreate makes the first increment, so the guide opens on step 1. Steps 1 to 4 are instructions,
 * step 5 shows tips and relabels the button "Done", and step 6 hides the button and finishes.
 */
package com.evvilin.colorize.hd.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.util.APIUtils;
import com.evvilin.core.util.Utils;

public class HelpActivity extends Activity {

	private ImageView mImageView;

	private TextView mTextDescription;
	private TextView mTextTitle;
	/**
	 * Step number, 0 until onCreate moves it to 1.
	 */
	private int mIndex = 0;

	View.OnClickListener mNextOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mIndex++;
			showDetails();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The guide closes whenever it is paused, so returning to it starts again from step 1.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		Utils.createCacheDirectory(getApplicationContext());

		mImageView = (ImageView) findViewById(R.id.imageView);
		mTextDescription = (TextView) findViewById(R.id.txtDescription);
		mTextTitle = (TextView) findViewById(R.id.txtTitle);
		mTextTitle.setTextColor(Color.parseColor("#0083ae"));
		mTextDescription.setTextColor(Color.parseColor("#0083ae"));
		findViewById(R.id.next_button).setOnClickListener(mNextOnClickListener);
		mIndex++;
		showDetails();
	}

	private void showDetails() {
		// Title and description are reset on every step; only step 5 replaces the title with
		// "Tips".
		mTextTitle.setText("Guide to add Wizz Widget");
		mTextDescription.setText("");

		if (mIndex == 1) {
			mImageView.setImageResource(R.drawable.guild_1);
			// The wording for step 1 depends on whether the device is ICS or later.
			if (APIUtils.hasICS()) {
				mTextDescription
						.setText("Go to your android home screen and open Application drawer");
			} else {
				mTextDescription
						.setText("Go to your android home screen then Touch & hold on empty screen");
			}
		} else if (mIndex == 2) {
			mImageView.setImageResource(R.drawable.guild_2);
			mTextDescription.setText("Find the widgets tab");
		} else if (mIndex == 3) {
			mImageView.setImageResource(R.drawable.guild_3);
			mTextDescription.setText("Select \"Wizz Widget\" from the list");
		} else if (mIndex == 4) {
			mImageView.setImageResource(R.drawable.guild_4);
			mTextDescription
					.setText("Touch & hold to pick up a widget and drag to empty home screen");
		} else if (mIndex == 5) {
			mImageView.setImageResource(R.drawable.transparent);
			mTextTitle.setText("Tips");
			mTextDescription
					.setText("" + "\u2022 If the widget does not showed up in widgets list, try to restart your device or kill home launcher process\n\u2022 After changed settings if it does not affect the widget, try to re-add the widget again");
			((Button) findViewById(R.id.next_button)).setText("Done");
		} else if (mIndex == 6) {
			// Step 6 shows the closing title, hides the button so no further taps arrive, and
			// finishes.
			mTextTitle.setText("Let's Wizz!");
			((Button) findViewById(R.id.next_button)).setVisibility(View.GONE);
			finish();
		}
	}
}

package com.evvilin.colorize.hd.Reader;

import android.app.Activity;
import android.os.Bundle;

// No Reader widget exists, so there are no Reader items to show
public class ReaderFragmentPagerSupport extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

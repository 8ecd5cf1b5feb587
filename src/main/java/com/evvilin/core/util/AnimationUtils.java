/*
 * Builds reusable view animations: a 2x scale-up around the center over one second, the same
 * scale-up followed by a fade-out, and a shake loaded from resources.
 */
package com.evvilin.core.util;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.evvilin.colorize.hd.R;

public class AnimationUtils {

	public static AnimationSet getScaleUp(){		
		
		Animation scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		scale.setDuration(1000);		
		
		AnimationSet animSet = new AnimationSet(true);
		animSet.setFillEnabled(true);
		animSet.addAnimation(scale);
		
		return animSet;
	}
	
	public static AnimationSet getScaleUpGone(){		
		Animation fading = new AlphaAnimation(1, 0);
	    
	    fading.setInterpolator(new AccelerateInterpolator());
	    // The 1000ms offset equals the scale duration, so the 120ms fade starts as the scale-up
	    // ends and finishes at 1120ms.
	    fading.setStartOffset(1000);
	    fading.setDuration(120);
	    
		// Each call builds a fresh set, so adding the fade here does not affect sets returned
		// elsewhere.
		AnimationSet animSetGone = getScaleUp();
		animSetGone.addAnimation(fading);
		return animSetGone;
	}
	
	public static Animation getShake(Context context){
		return android.view.animation.AnimationUtils.loadAnimation(context, R.anim.shake);
	}
}

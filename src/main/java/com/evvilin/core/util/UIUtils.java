/*
 * Collects static UI helpers: count labels, toasts, a Facebook notification, feed HTML, action bar
 * height, color arithmetic and range normalization. The methods are independent of each other.
 * showError is the only one that moves itself onto the main thread before touching the UI.
 */
package com.evvilin.core.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Response;
import com.evvilin.colorize.hd.Facebook.FacebookNotificationView;
import com.evvilin.colorize.hd.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * UI Utils
 * 
 */
public class UIUtils {

	private static String TAG = UIUtils.class.getSimpleName();

	/**
	 * Defines the fraction to scale the session color with to display in the
	 * the background of a card in certain default cases.
	 */
	public static final float SESSION_BG_COLOR_SCALE_FACTOR = 0.65f;

	/**
	 * Single-attribute array used to read actionBarSize from the current theme in
	 * calculateActionBarSize.
	 */
	private static final int[] RES_IDS_ACTION_BAR_SIZE = {android.R.attr.actionBarSize};

	public static void setLikeText(Context context, TextView tv, int likes) {
		// The text is always set with US grouping, so 12345 shows as 12,345, but the view is
		// hidden when likes is zero.
		tv.setText(NumberFormat.getNumberInstance(Locale.US)
				.format(likes));
		if (likes != 0){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
	}

	public static void setCommentText(Context context, TextView tv, int comment) {
		// Unlike setLikeText, the text is left unchanged when the count is zero; the view is only
		// hidden.
		if (comment != 0){			
			tv.setText(NumberFormat.getNumberInstance(Locale.US)
					.format(comment));
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
	}

	public static void showNoConnection(Context context) {
		CharSequence text = "No internet connection.";
		Log.d(TAG, "showNoConnection");
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showNotification(final Context context, String message,
			String eid, String name, CharSequence from, CharSequence note) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// One random int serves as the notification id, the PendingIntent request code and an
		// extra. Each notification therefore keeps its own PendingIntent, rather than
		// FLAG_UPDATE_CURRENT overwriting a shared one.
		Random r = new Random();
		int nid = r.nextInt();

		// Create intent to start activity
		Intent i = new Intent(context, FacebookNotificationView.class);
		i.putExtra("EDID", eid);
		i.putExtra("ED", name);
		i.putExtra("NOTIFICATION", nid);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(context, nid, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		// Auto-cancel dismisses the notification when it is tapped; the note is used as both the
		// ticker and the body text.
		Notification notification = builder.setContentIntent(appIntent)
				.setSmallIcon(R.drawable.notifications).setTicker(note)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(from).setContentText(note).getNotification();

		nm.notify(nid, notification);
	}

	public static void showError(Context context, Exception ex, Response res) {
		// A null response is passed on as an empty string.
		if (res == null) {
			showError(context, ex, "");
		} else {
			showError(context, ex, res.toString());
		}
	}

	public static void showError(Context context, Exception ex, String response) {
		// Toasts need the main thread, so calls from other threads re-post themselves to the main
		// looper and return.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// response is reassigned further down, so it is copied into a final local for the
			// Runnable.
			final String r = response;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showError(context, ex, r);
				}
			});
			return;
		}
		String error = "";
		if (ex != null) {
			error = ex.getMessage();
			if (error == null) {
				error = "";
			}
		}

		if (response == null) {
			response = "";
		}
		// The message and response are joined with no separator, so message "Bad" and response
		// "{x}" give "Bad{x}"; a null message becomes empty.
		error = error + response;

		Log.d(TAG, "showError:" + error);

		// Two known substrings map to fixed short messages; anything else is shown as it is.
		if (error.indexOf("Error validating access token") != -1) {
			Toast.makeText(context, "Error validating access token",
					Toast.LENGTH_SHORT).show();
		} else if (error.indexOf("Timestamp out of bounds") != -1) {
			Toast.makeText(context, "Device Date & Time is incorrect!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
	}

	public static String getFeedHtml(String subscribeTo, String subject, CharSequence date, String content) {
		// subject must not be null and is uppercased, while the other values are placed into the
		// markup unchanged.
		return "<TABLE BORDER='0' CELLSPACING='0' CELLPADDING='0' WIDTH='100%'><TR><TD style=\"BACKGROUND-COLOR: #f1f1f1;PADDING-BOTTOM: 5px; PADDING-LEFT: 10px; PADDING-RIGHT: 10px; PADDING-TOP: 10px\"><h2 style=\"margin-bottom: 0px;\">"
				+ subject.toUpperCase() + "</h2><H5 style=\"margin-top: 0px; margin-bottom: 0px;\">" +subscribeTo+"&nbsp;&nbsp;/&nbsp;&nbsp;"+date+"</H5></TD></TR><TR><TD style=\"PADDING-BOTTOM: 0px; PADDING-LEFT: 0px; PADDING-RIGHT: 0px; PADDING-TOP: 0px\">"+content+"</TD></TR></TABLE>";
	}

	public static void showAlert(Context context, int stringId) {

		Log.d(TAG, "showAlert:" + context.getString(stringId));
		Toast toast = Toast.makeText(context, context.getString(stringId),
				Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Calculate the ActionBar height
	 * 
	 * @param context
	 * @return actionbar height
	 */
	public static int calculateActionBarSize(Context context) {
		// Returns 0 when the context, theme or attribute array is missing.
		if (context == null) {
			return 0;
		}

		Resources.Theme curTheme = context.getTheme();
		if (curTheme == null) {
			return 0;
		}

		TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
		if (att == null) {
			return 0;
		}

		// getDimension yields pixels for this display, and the cast truncates, so 56.7 becomes 56.
		float size = att.getDimension(0, 0);
		att.recycle();
		return (int) size;
	}

	/**
	 * Set the alpha component of {@code color} to be {@code alpha}.
	 */
	public static int setColorAlpha(int color, float alpha) {
		// The alpha is clamped to 0..255 after truncation: 0.5 gives 127, 1.2 gives 255, and -0.1
		// gives 0.
		int alpha_int = Math.min(Math.max((int) (alpha * 255.0f), 0), 255);
		return Color.argb(alpha_int, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int scaleColor(int color, float factor, boolean scaleAlpha) {
		// Each channel is multiplied and rounded, so red 200 at factor 0.65 becomes 130; alpha is
		// kept unless scaleAlpha is set.
		return Color.argb(scaleAlpha ? Math.round(Color.alpha(color) * factor) : Color.alpha(color), Math.round(Color.red(color) * factor),
				Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
	}

	public static int scaleSessionColorToDefaultBG(int color) {
		// Keeps the alpha channel and darkens RGB by SESSION_BG_COLOR_SCALE_FACTOR.
		return UIUtils.scaleColor(color, UIUtils.SESSION_BG_COLOR_SCALE_FACTOR, false);
	}

	/**
	 * Get progress, normalized to [0, 1] given {@code min} and {@code max}.
	 * 
	 * Throws:
	 * <li>{@link IllegalArgumentException} if {@code max == min}</li>
	 * 
	 * @param value
	 *            value for which to get progress
	 * @param min
	 *            min value for range
	 * @param max
	 *            max value for range
	 */
	public static float getProgress(int value, int min, int max) {
		if (min == max) {
			throw new IllegalArgumentException("Max (" + max + ") cannot equal min (" + min + ")");
		}

		// The result is not clamped: value 5 in 0..10 gives 0.5, but value 15 gives 1.5.
		return (float) (value - min) / (max - min);
	}
}

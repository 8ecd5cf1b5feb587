/*
 * Parses HTML with the platform parser, and can replace a TextView's link spans with spans that
 * are drawn without an underline.
 */
package com.evvilin.core.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class Html {

	public static Spanned fromHtml(String source) {
		return android.text.Html.fromHtml(source);
	}

	public static void stripUnderlines(TextView textView) {
		// The text is copied so spans can be swapped, then set back; each link keeps its URL and
		// its character range.
		Spannable text = new SpannableString(textView.getText());
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			text.removeSpan(span);
			text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
		}
		textView.setText(text);
	}

	private static class URLSpanNoUnderline extends URLSpan {
		URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Runs after the base method, so the link color is still applied and only the
			// underline is turned off.
			ds.setUnderlineText(false);
		}
	}
}

/*
 * Stands in for the AmbilWarna colour-picker library (yuku.ambilwarna.widget.AmbilWarnaPreference),
 * which no package registry serves: a small colour-picker dialog preference that persists an int colour.
 */
package yuku.ambilwarna.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvilin.colorize.hd.R;

public class AmbilWarnaPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
	private final float[] mHsv = new float[3];
	private int mDefault = Color.BLACK;
	private int mAlpha;
	private boolean mOnlyTransparent;
	private ColorDrawable mHue;
	private View mNewColor;
	private TextView mText;

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.ambilwarna_dialog);
	}

	public void setOnlyTransparentMode() {
		mOnlyTransparent = true;
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		mDefault = (Integer) defaultValue;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return (int) (long) Long.decode(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			mDefault = (Integer) defaultValue;
			persistInt(mDefault);
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		int color = getPersistedInt(mDefault);
		Color.colorToHSV(color, mHsv);
		mAlpha = Color.alpha(color);
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);
		mNewColor = view.findViewById(R.id.ambilwarna_warnaBaru);
		mText = (TextView) view.findViewById(R.id.ambilwarna_text);
		mHue = new ColorDrawable();
		View square = view.findViewById(R.id.ambilwarna_viewKotak);
		square.setBackground(new LayerDrawable(new Drawable[] {mHue,
				new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.WHITE, Color.TRANSPARENT}),
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, Color.BLACK})}));
		square.setOnTouchListener(this);
		SeekBar hue = (SeekBar) view.findViewById(R.id.ambilwarna_viewHue);
		hue.setProgress((int) mHsv[0]);
		hue.setOnSeekBarChangeListener(this);
		SeekBar alpha = (SeekBar) view.findViewById(R.id.ambilwarna_seekbar);
		alpha.setProgress(mAlpha);
		alpha.setOnSeekBarChangeListener(this);
		if (mOnlyTransparent) {
			square.setVisibility(View.GONE);
			hue.setVisibility(View.GONE);
		}
		update();
	}

	private int getColor() {
		return Color.HSVToColor(mAlpha, mHsv);
	}

	private void update() {
		mHue.setColor(Color.HSVToColor(new float[] {mHsv[0], 1, 1}));
		mNewColor.setBackgroundColor(getColor());
		mText.setText(getContext().getString(R.string.pref_dialog_color_picker_alpha) + " " + mAlpha * 100 / 255 + "%");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id.ambilwarna_seekbar) {
			mAlpha = progress;
		} else {
			mHsv[0] = progress;
		}
		update();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mHsv[1] = Math.max(0, Math.min(1, event.getX() / v.getWidth()));
		mHsv[2] = 1 - Math.max(0, Math.min(1, event.getY() / v.getHeight()));
		update();
		return true;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(getColor())) {
			persistInt(getColor());
		}
	}
}

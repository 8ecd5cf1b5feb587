package com.evvilin.core.ui.widget;

import android.os.Parcelable;
import android.view.View;

/**
 * It only hides the bar. Neither argument is kept.
 */
public class UndoBarController {

	public interface UndoListener {
		void onUndo(Parcelable token);
	}

	// Nothing is offered for undo yet, so the bar starts hidden
	public UndoBarController(View undoBarView, UndoListener undoListener) {
		undoBarView.setVisibility(View.GONE);
	}
}

/*
 * An integer preference edited with a seek bar in a dialog. The constructor reads dialogMessage
 * and max from the android attributes, and onCreateDialogView builds a message and a seek bar
 * capped at that max. showDialog records the value at opening in originalValue and replaces the OK
 * and Cancel handlers with SliderOkListener and SliderCancelListener. Every seek bar move updates
 * value and persists it at once, so Cancel works by writing originalValue back.
 */
package com.zalbevex.androidlib.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	SeekBar		seekBar;
	private TextView	messageView;
	int			value			= 0;
	int			originalValue;
	private String dialogMessage;
	private int									maxValue;
	private Context context;
	
	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; // Grab context for later use
		// dialogMessage may be a resource reference or literal text. A nonzero id is resolved
		// through the context; 0 falls back to the raw attribute string, which is null when the
		// attribute is absent.
		int dialogMessageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
				"dialogMessage", 0);
		if (dialogMessageId == 0) {
			dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		} else {
			dialogMessage = this.context.getString(dialogMessageId);
		}
		// When max is absent it defaults to 100, so the seek bar then spans 0 to 100.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		setNegativeButtonText(android.R.string.cancel);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout dialogView = new LinearLayout(context);
		dialogView.setOrientation(LinearLayout.VERTICAL);
		dialogView.setPadding(6, 6, 6, 6);
		messageView = new TextView(context);
		if (dialogMessage != null) {
			messageView.setText(dialogMessage);
		}
		dialogView.addView(messageView);
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		dialogView.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		seekBar.setMax(maxValue);
		return dialogView;
	}

	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 50);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		// With restoreValue, the stored int is read with 0 as fallback. Otherwise the value comes
		// from onGetDefaultValue, which yields 50 when the attribute gives no integer.
		if (restoreValue) {
			value = shouldPersist() ? getPersistedInt(0) : 0;
		} else {
			value = (Integer) defaultValue;
		}
	}

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Takes progress from the field rather than the parameter. It persists on every change,
		// including programmatic changes made by setProgress in showDialog.
		this.value = seekBar.getProgress();
		if (shouldPersist()) {
			persistInt(this.value);
		}
	}

	public void onStartTrackingTouch(SeekBar seek) {}

	public void onStopTrackingTouch(SeekBar seek) {}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
		// Captured after super.showDialog, which has already built seekBar through
		// onCreateDialogView and shown the dialog. The buttons exist at that point, and replacing
		// their handlers keeps the dialog open until a listener dismisses it.
		originalValue = this.value;
		seekBar.setProgress(originalValue);
		((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SliderOkListener(this));
		((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new SliderCancelListener(this));
	}

	// Re-declared here so the listener classes of this package can call them
	@Override
	protected boolean shouldPersist() {
		return super.shouldPersist();
	}

	@Override
	protected boolean persistInt(int value) {
		return super.persistInt(value);
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}
}

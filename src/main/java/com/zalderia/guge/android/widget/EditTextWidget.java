/*
 * A labeled input row that inflates edittext_widget into this LinearLayout. It exposes a left
 * label, a right edit field and a plain view through getters, for callers to fill and read.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;

public class EditTextWidget extends LinearLayout {

	private TextView textViewLeft;
	private EditText editTextRight;
	private View textViewView;

	public EditTextWidget(Context context) {
		// Null attributes route rows built in code through the same inflate-and-lookup path as
		// rows from XML.
		this(context, null);
	}

	public EditTextWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation attaches the layout to this view, so it must come before the lookups.
		LayoutInflater.from(context).inflate(R.layout.edittext_widget, this,
				true);
		textViewLeft = (TextView) findViewById(R.id.textViewLeft);
		editTextRight = (EditText) findViewById(R.id.editTextRight);
		textViewView = findViewById(R.id.textViewView);
	}

	public TextView getTextViewLeft() {
		return textViewLeft;
	}

	public EditText getEditTextRight() {
		return editTextRight;
	}

	public View getTextViewView() {
		return textViewView;
	}

}

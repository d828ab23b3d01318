package com.zalrolia.minibus.fragment;

import android.os.Bundle;

/**
 * Shows the timetable text of the Direction passed as the "direction" argument.
 */
public class TimetableFragment extends TextFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		direction = getArguments().getParcelable("direction");
		textView.setText(direction.getTimetable());
	}
}

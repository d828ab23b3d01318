/*
 * Base for fragments that show a single block of text. It inflates R.layout.textfrag and keeps the
 * R.id.text view in textView. Each shown subclass sets direction from its arguments in
 * onActivityCreated and then fills textView.
 */
package com.zalrolia.minibus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrolia.minibus.R;
import com.zalrolia.minibus.model.Direction;

public abstract class TextFragment extends Fragment {
	protected TextView textView;
	protected Direction direction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout container
		View layout = inflater.inflate(R.layout.textfrag, container, false);
		textView = (TextView) layout.findViewById(R.id.text);

		return layout;
	}
}

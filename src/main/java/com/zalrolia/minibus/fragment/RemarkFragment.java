/*
 * Shows a direction's remark, then a blank line, then the route operator's name and phone number,
 * each on its own labelled line. The text is read from the "direction" and "route" arguments, so
 * both must be present.
 */
package com.zalrolia.minibus.fragment;

import android.os.Bundle;

import com.zalrolia.minibus.R;
import com.zalrolia.minibus.model.Route;

public class RemarkFragment extends TextFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        direction = getArguments().getParcelable("direction");
        Route route = getArguments().getParcelable("route");

        String text = direction.getRemark() + "\n\n" + getString(R.string.operator) + ": " + route.getOperator()
                + "\n" + getString(R.string.operator_phone) + ": " + route.getOperatorPhone();
        textView.setText(text);
    }
}

/*
 * Drawer menu handler for Minibus: list positions 0 to 4 each open one item of the activity, and
 * then the drawer closes.
 */
package com.zalrolia.minibus;

import android.view.View;
import android.widget.AdapterView;

class MinibusMenuClickListener implements AdapterView.OnItemClickListener {

    final Minibus activity;
	
	MinibusMenuClickListener(Minibus minibus) {
        this.activity = minibus;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
            activity.openFirstItem();
			break;
        case 1:
            activity.openSecondItem();
            break;
        case 2:
            activity.openThirdItem();
            break;
        case 3:
            activity.openFourthItem();
            break;
        case 4:
            activity.openFifthItem();
            break;
		}
		// Closing happens for every position, including any outside 0 to 4 that open nothing.
		activity.drawer.closeDrawers();
	}
}

/*
 * Click listener set on each card's detail view; it keeps its card but ignores clicks.
 */
package com.xyz.applist;

import android.view.View;

class CardClickListener implements View.OnClickListener {

    final AppCard card;

    CardClickListener(AppCard card) {
        this.card = card;
    }

	@Override
	public void onClick(View v) {
		// No action on click
	}
}

/*
 * Refreshes a card by calling onStart, which resumes its view's updates.
 */
package com.xyz.applist;

class RefreshRunnable implements Runnable {
	
	final AppCard card;
	
	 RefreshRunnable(AppCard card){
		this.card = card;
	}

	@Override
	public void run() {
		card.onStart();
	}
}

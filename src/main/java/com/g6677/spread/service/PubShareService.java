/*
 * Process-wide state of the spread module: whether requests use the backup URL, and the observable
 * that NormalAlertObserver waits on.
 */
package com.g6677.spread.service;

import java.util.Observable;

public class PubShareService {

	private static final PubShareService INSTANCE = new PubShareService();

	private boolean shoudUseBackupUrl;

	private final SpreadObservable observerable = new SpreadObservable();

	public static PubShareService getInstance() {
		return INSTANCE;
	}

	public boolean isShoudUseBackupUrl() {
		return shoudUseBackupUrl;
	}

	public void setShoudUseBackupUrl(boolean shoudUseBackupUrl) {
		this.shoudUseBackupUrl = shoudUseBackupUrl;
	}

	public SpreadObservable getObserverable() {
		return observerable;
	}

	public static class SpreadObservable extends Observable {

		/**
		 * Observable.setChanged is protected, and notifyObservers does nothing unless it was
		 * called first and then clears it, so this must be called before every notifyObservers.
		 */
		public void setHasChanged() {
			setChanged();
		}
	}
}

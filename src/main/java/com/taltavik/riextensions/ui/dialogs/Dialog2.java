package com.taltavik.riextensions.ui.dialogs;

/**
 * A dialog of the extensions that may be shown and hidden from any thread.
 */
public abstract class Dialog2 {
	/**
	 * Starts empty, so a dialog built before setMessage shows blank text.
	 */
	protected String message = "";

	public void setMessage(String message) {
		this.message = message;
	}

	public abstract void setVisible(boolean visible);
}

/*
 * Callback Localization calls with the new language and its font folder.
 */
package com.taltavik.localization;

public interface LocaleListener {
	void onLanguageChanged(Localization.Language language, String folder);
}

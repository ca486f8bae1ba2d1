/*
 * Keeps the active game language as static state, loads per-language key-to-text tables from
 * semicolon-separated locale files, and resolves fonts for that language through a shared cache.
 * init must run first: it creates every table and the listener list, then calls setLanguage.
 * setLanguage loads or reuses the language's table, preloads its default font and notifies
 * registered listeners. translate reads the current table, returning keys unchanged for English. A
 * language whose file loaded is cached, so switching back to it does not reread the file.
 */
package com.taltavik.localization;

import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.FileLineReader;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.log.Logger;

public class Localization {
	/**
	 * Delegates with the prefix flag off, so the font name is alphabetFolder plus the language
	 * part alone.
	 */
	public static BitmapFont loadFont(Language language, BitmapFont fallback, String alphabetFolder, String fontFileName) {
		return getOrCreateFont(fallback, alphabetFolder, fontFileName, false);
	}

	public static BitmapFont loadFont(Language language, BitmapFont fallback, String alphabetFolder, String fontFileName, boolean addLanguagePrefixToFileName) {
		return getOrCreateFont(fallback, alphabetFolder, fontFileName, addLanguagePrefixToFileName);
	}

	/**
	 * Builds the cache key from the folder and the active language: English uses fontFileName
	 * itself, other languages their folder name, and the prefix flag appends the file name after
	 * an underscore. With alphabetFolder "fonts/", file "B" and Russian active, the key is
	 * "fonts/russian", or "fonts/russian_B" when prefixed. A miss constructs and caches the font.
	 * Any exception returns fallback, which is not cached, so the next call tries again.
	 */
	private static BitmapFont getOrCreateFont(BitmapFont fallback, String alphabetFolder, String fontFileName, boolean addLanguagePrefixToFileName) {
		String langString = Localization.language == Language.english ? fontFileName : getLanguageFolder(Localization.language);
		String fontName = alphabetFolder + langString;

		if (addLanguagePrefixToFileName) {
			fontName = alphabetFolder + langString + "_" + fontFileName;
		}

		BitmapFont font = null;
		try {
			font = ActorUtil.fontCache.get(fontName);
			if (font == null) {
				font = new BitmapFont(fontName, fontFileName);
				ActorUtil.fontCache.put(fontName, font);
			}
		} catch (Exception e) {
			Logger.log("Font file not found !!");
			e.printStackTrace();
			font = fallback;
		}

		return font;
	}

	public enum Language {
		english,
		portuguese,
		russian,
		french,
		german,
		spanish,
		chinese
	}

	/**
	 * Native names filled by init in registerLanguageNames order, which differs from the enum
	 * order, so an index here is not an ordinal.
	 */
	public static ActionQueue<String> languageNames;

	private static FileLineReader localeReader;
	/**
	 * Loaded tables keyed by language; English never gets an entry because translate returns its
	 * keys as they are.
	 */
	private static Dictionary<Language, Dictionary<String, String>> translationsByLanguage;
	/**
	 * Table of the active non-English language, read by translate.
	 */
	private static Dictionary<String, String> translations;
	/**
	 * Maps "0" to "999" to themselves; see getCachedString.
	 */
	private static Dictionary<String, String> numberStrings;

	private static ActionQueue<LocaleListener> listeners;

	/**
	 * Starts as English, so init(english) finds it already active and skips loading, font preload
	 * and notification.
	 */
	private static Language language = Language.english;

	/**
	 * Must run before any other call, since every table and the listener list are created here.
	 * Names are registered before setLanguage so that loadTranslations can add them to the first
	 * table.
	 */
	public static void init(Language language) {
		translations = new Dictionary<String, String>();
		translationsByLanguage = new Dictionary<Language, Dictionary<String, String>>();
		listeners = new ActionQueue<LocaleListener>();
		languageNames = new ActionQueue<String>();
		registerLanguageNames();
		numberStrings = new Dictionary<String, String>();
		initNumberStrings();
		setLanguage(language);
	}

	public static void setLanguage(Language language) {
		applyLanguage(language);
		Localization.language = language;
	}

	/**
	 * Base path without extension; openLocaleReader appends ".csv".
	 */
	private static String getLocalePath(Language language) {
		String locale = "";
		switch (language) {
			case russian:
				locale = "locale/Russian";
				break;
			case spanish:
				locale = "locale/Spanish";
				break;
			case german:
				locale = "locale/German";
				break;
			case portuguese:
				locale = "locale/Chinese";
				break;
			case french:
				locale = "locale/French";
				break;
			case chinese:
				locale = "locale/Chinese";
				break;
			default:
				locale = "locale/en-de";
				break;
		}

		return locale;
	}

	/**
	 * Folder name used for font paths and passed to listeners; English is "A".
	 */
	public static String getLanguageFolder(Language language) {
		String folder = "A";
		switch (language) {
			case english:
				folder = "A";
				break;
			case russian:
				folder = "russian";
				break;
			case chinese:
				folder = "chinese";
				break;
			default:
				folder = "chinese";
				break;
		}
		return folder;
	}

	private static void registerLanguageNames() {
		languageNames.add("ENGLISH");
		languageNames.add("PORTUGUÊS");
		languageNames.add("ESPAÑOL");
		languageNames.add("РУССКИЙ");
		languageNames.add("FRANÇAIS");
		languageNames.add("DEUTSCHE");
		languageNames.add("中文");
	}

	/**
	 * Charset name handed to FileLineReader for the language's locale file.
	 */
	private static String getCharset(Language language) {
		String charset = "UTF-16";
		switch (language) {
			case russian:
				charset = "Unicode";
				break;
			case spanish:
			case german:
			case french:
				charset = "ISO8859_1";
				break;
			case chinese:
			case portuguese:
				charset = "GB2312";
				break;
			case english:
				charset = "UTF-16";
				break;
		}
		return charset;
	}

	/**
	 * Reads the open file to its end. Each line needs exactly two fields split on ";", both
	 * trimmed, so "PLAY ; JOUER" maps "PLAY" to "JOUER". Lines with no separator or extra
	 * separators are skipped, and a repeated key keeps its last value.
	 */
	private static void loadTranslations() {
		String line = "";

		while ((line = localeReader.readLine()) != null) {
			String[] data = line.split(";");

			if (data.length == 2) {
				String key = data[0].trim();
				String value = data[1].trim();

				translations.put(key, value);
			}
		}

		// Maps each native language name to itself, so a language list passed through translate
		// shows the same names in every language.
		for (int i = 0; i < languageNames.size(); i++) {
			String name = languageNames.get(i);
			translations.put(name, name);
		}
	}

	private static void closeReader() {
		try {
			localeReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void preloadFont(Language language, String filename) {
		ActorUtil.preload("fonts/" + getLanguageFolder(language), filename);
	}

	private static void initNumberStrings() {
		for (int i = 0; i < 1000; ++i)
			numberStrings.put("" + i, "" + i);
	}

	/**
	 * Returns the stored string for "0" to "999" and null for anything else, such as "1000" or
	 * "-1".
	 */
	public static String getCachedString(String string) {
		return numberStrings.get(string);
	}

	/**
	 * Points translations at the cached table or loads a new one; for English nothing changes. A
	 * table is cached only if loading finishes. After an exception, the partial table stays active
	 * and the file is read again next time.
	 */
	private static void loadLanguageTranslations(Language language) {
		if (language != Language.english) {
			translations = translationsByLanguage.get(language);

			if (translations == null) {
				translations = new Dictionary<String, String>();
				openLocaleReader(language);

				try {
					loadTranslations();
					translationsByLanguage.put(language, translations);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs whether or not loading threw.
				closeReader();
			}
		}
	}

	private static void notifyListeners() {
		// The size is read once, so a listener added during a callback is not called in this
		// round.
		for (int i = 0, len = listeners.size(); i < len; ++i) {
			listeners.get(i).onLanguageChanged(language, getLanguageFolder(language));
		}
	}

	/**
	 * Opening failures are logged and not rethrown.
	 */
	private static void openLocaleReader(Language language) {
		try {
			String localeFilePath = getLocalePath(language);
			localeReader = new FileLineReader(localeFilePath + ".csv", getCharset(language));
		} catch (Exception e) {
			Logger.log("Locale file not found");
			e.printStackTrace();
		}
	}

	private static void applyLanguage(Language language) {
		// Skip if the language is already active
		if (Localization.language == language)
			return;

		loadLanguageTranslations(language);

		// Set before the font preload and notifications so listeners calling getLanguage already
		// see the new value.
		Localization.language = language;

		// Preload the default font
		preloadFont(Localization.language, "A");

		notifyListeners();
	}

	public static void addListener(LocaleListener listener) {
		listeners.add(listener);
	}

	public static Language getLanguage() {
		return language;
	}

	public static String getLanguageName() {
		String name = null;
		switch (language) {
			case english:
				name = "ENGLISH";
				break;
			case french:
				name = "FRANÇAIS";
				break;
			case german:
				name = "DEUTSCHE";
				break;
			case portuguese:
				name = "PORTUGUÊS";
				break;
			case russian:
				name = "РУССКИЙ";
				break;
			case spanish:
				name = "ESPAÑOL";
				break;
			case chinese:
				name = "中文";
				break;
			default:
				name = "ENGLISH";
		}

		return name;
	}

	public static String translate(String key) {
		// For non-English, a key missing from the table yields null.
		return language == Language.english ? key : translations.get(key);
	}
}

/*
 * Runs Localization against locale files written to a temporary folder, with Gdx.files swapped for
 * a proxy that serves only internal paths from that folder. Each file is written in its own
 * charset, so reading it back checks both the line format and the decoding. Each test starts in
 * English, and the static language and Gdx.files are restored afterwards.
 */
package com.taltavik.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * The locale files: locale/&lt;Language&gt;.csv, one KEY;VALUE a line, in the language's charset.
 */
public class LocalizationTest {
    /**
     * Gdx.files is a static field, so it is saved here for tearDown to put back for other tests.
     */
    private com.badlogic.gdx.Files savedFiles;
    private File folder;

    @Before
    public void setUp() throws IOException {
        savedFiles = Gdx.files;
        folder = Files.createTempDirectory("locale-test").toFile();
        // Internal files are read from the temporary folder.
        Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{com.badlogic.gdx.Files.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only internal() is answered; any other Files method throws, which would fail a
                // test that reaches it.
                if (method.getName().equals("internal")) {
                    return new FileHandle(new File(folder, (String) args[0]));
                }
                throw new UnsupportedOperationException(method.getName());
            }
        });
        // The French file covers a padded pair, a line with no semicolon, one with two, a repeated
        // key and a non-ASCII value that must survive ISO-8859-1 decoding.
        write("locale/French.csv", "ISO-8859-1", "LOADING;CHARGEMENT\n PLAY ; JOUER \nNO SEPARATOR\nA;B;C\nLOADING;CHARGEMENT EN COURS\nCAFE;CAFÉ\n");
        write("locale/Chinese.csv", "GB2312", "LOADING;加载中\n");
        Localization.init(Localization.Language.english);
    }

    @After
    public void tearDown() throws IOException {
        // The language is static, so it returns to English before Gdx.files is restored, and later
        // tests don't start in another language.
        Localization.setLanguage(Localization.Language.english);
        Gdx.files = savedFiles;
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
            // Reverse path order deletes files before the folders that hold them, since
            // File.delete fails on a non-empty folder.
            paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    private void write(String path, String charset, String text) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
    }

    @Test
    public void englishReturnsTheKeyItself() {
        assertEquals("LOADING", Localization.translate("LOADING"));
        assertEquals("ENGLISH", Localization.getLanguageName());
    }

    @Test
    public void linesAreKeySemicolonValueTrimmedAndLaterOnesWin() {
        Localization.setLanguage(Localization.Language.french);
        assertEquals("CHARGEMENT EN COURS", Localization.translate("LOADING"));
        assertEquals("JOUER", Localization.translate("PLAY"));
        assertEquals("CAFÉ", Localization.translate("CAFE"));
        // A line without exactly one separator gives no entry, so the lookup returns null.
        assertNull(Localization.translate("NO SEPARATOR"));
        assertNull(Localization.translate("A"));
        // Language names show as themselves in every language.
        assertEquals("中文", Localization.translate("中文"));
        assertEquals("FRANÇAIS", Localization.getLanguageName());
    }

    @Test
    public void theFreeVersionsPortugueseReadsTheChineseFile() {
        Localization.setLanguage(Localization.Language.portuguese);
        // The test expects Portuguese to read the Chinese file, decoded as GB2312.
        assertEquals("加载中", Localization.translate("LOADING"));
    }

    @Test
    public void aMissingFileLeavesEveryTextUntranslated() {
        Localization.setLanguage(Localization.Language.german);
        assertNull(Localization.translate("LOADING"));
        // With no German file, the test expects "12" to come back unchanged while "1000" gives
        // null.
        assertEquals("12", Localization.getCachedString("12"));
        assertNull(Localization.getCachedString("1000"));
    }

    @Test
    public void listenersHearOfEachChangeWithTheFontFolder() {
        final List<String> heard = new ArrayList<>();
        Localization.addListener(new LocaleListener() {
            @Override
            public void onLanguageChanged(Localization.Language language, String folder) {
                heard.add(language + " " + folder);
            }
        });
        Localization.setLanguage(Localization.Language.french);
        Localization.setLanguage(Localization.Language.french);
        Localization.setLanguage(Localization.Language.english);
        // Setting French twice gives only one notice, so setting the current language again
        // announces nothing. Each notice carries the language and a folder name: chinese for
        // French and A for English.
        assertEquals(Arrays.asList("french chinese", "english A"), heard);
    }
}

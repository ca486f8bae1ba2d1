/*
 * Writes a two-line level file to a temporary file, the last line without a trailing newline, and
 * reads it back line by line through FileLineReader.
 */
package com.taltavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltavik.testutil.Headless;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * LevelLoader reads level files line by line: each line keeps its "\n", null is the end.
 */
public class FileLineReaderTest {

	@Before
	public void setUp() {
		Headless.start();
	}

	@Test
	public void linesKeepTheirNewlineAndNullEnds() throws Exception {
		File file = File.createTempFile("level", ".txt");
		file.deleteOnExit();
		// The second line has no "\n" in the file, yet readLine returns it with one, so a caller
		// can't tell the last line from the others by its ending.
		Files.write(file.toPath(), "<ENTITY>\nname:door".getBytes(StandardCharsets.US_ASCII));
		LineReader reader = new FileLineReader(file.getAbsolutePath());
		assertEquals("<ENTITY>\n", reader.readLine());
		assertEquals("name:door\n", reader.readLine());
		assertNull(reader.readLine());
		reader.close();
	}
}

/*
 * Reads an internal libGDX file line by line through a BufferedReader, in the default or a given
 * encoding, and rethrows any failure unchecked, so callers of readLine and close need no catch.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;

public class FileLineReader extends LineReader{

	private BufferedReader reader;

	public FileLineReader(String filePath) {
		reader = new BufferedReader(Gdx.files.internal(filePath).reader());
	}
	
	public FileLineReader(String filePath, String encoding) {
		reader = new BufferedReader(Gdx.files.internal(filePath).reader(encoding));
	}
	

	@Override
	public String readLine() {
			try {
				String line = reader.readLine();
				// The newline stripped by readLine is added back, so joined lines rebuild the
				// text; null still marks the end.
				return line == null ? line : line + "\n";
			} catch (Throwable t) {
				throw rethrow(t);
			}
	}
	
	@Override
	public void close() {
		try {
			reader.close();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows the original exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

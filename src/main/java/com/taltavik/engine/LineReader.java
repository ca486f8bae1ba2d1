package com.taltavik.engine;

/**
 * A source of text lines, read one at a time.
 */
public abstract class LineReader {

	/**
	 * @return the next line with its "\n", or null at the end
	 */
	public abstract String readLine();

	/**
	 * Lines keep their "\n", so an empty line reads as "\n" and only null marks the end.
	 */
	public abstract void close();
}

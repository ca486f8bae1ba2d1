/*
 * Reads a text asset through libGDX internal files by pulling 1000-byte chunks and appending each
 * chunk to the string as it arrives, and checks whether such an asset exists.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.taltavik.log.Logger;

import java.io.InputStream;

public class TextFileLoader {


    public static String readText(String path) {
        if (path.startsWith("/")) {
            path =  path.substring(1);
        }
        Logger.logCode("Loading..."+path, (short) 64);
        InputStream input = Gdx.files.internal(path).read();

        byte[] chunk = null;
        String text = "";

        while((chunk = readChunk(input)) != null) {
            // An empty file returns an empty string.
            text += new String(chunk);
        }

        return text;
    }

    private static byte[] readChunk(InputStream input){
        int bufferSize = 1000;
        byte [] bytes = new byte[bufferSize];
        int count;

        try {
            count = input.read(bytes,0,bytes.length);
            // A read of 0 bytes or end of stream ends the loop in readText.
            if (count == 0 || count == -1) { return null; }
            // The chunk is trimmed to the number of bytes actually read, so a short final read
            // adds no padding.
            byte[] copy = new byte[count];
            System.arraycopy(bytes, 0, copy, 0, count);
            // Checked exceptions such as IOException propagate unwrapped to the caller of
            // readText.
            return copy;
        } catch (Throwable t) { throw sneakyThrow(t); }
    }


    public static boolean fileExists(String path) {
        if (path.startsWith("/")) {
            path =  path.substring(1);
        }
        return Gdx.files.internal(path).exists();
    }

    // Rethrows the original exception unwrapped, even if it is checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

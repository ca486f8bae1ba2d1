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
        InputStream raf = (Gdx.files.internal(path).read());

        byte[] bytes1 = null;
        String str = "";

        while((bytes1 = readChunk(raf)) != null) {
            String s = new String(bytes1);
            str += s;
        }

        return str;
    }

    private static byte[] readChunk(InputStream raf){
        int bufferSize = 1000;
        byte [] bytes = new byte[bufferSize];
        int b;

        try {
            b = raf.read(bytes,0,bytes.length);
            if (b == 0 || b == -1) { return null; }
            byte[] copy = new byte[b];
            System.arraycopy(bytes, 0, copy, 0, b);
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

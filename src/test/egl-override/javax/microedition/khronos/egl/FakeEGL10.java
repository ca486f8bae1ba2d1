/*
 * Lets graphics setup run on a plain JVM: every display, config, surface or context request
 * returns one of four shared static objects, and every boolean call returns true. The context's
 * getGL hands out GL10_FAKE, a dynamic proxy that answers glGetString and does nothing for every
 * other call. The two counters let tests see how many buffer swaps and GL calls took place.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/** Pure-Java EGL10 that pretends to have one RGB888/depth16 GLES2 config and succeeds at everything. */
public class FakeEGL10 implements EGL10 {
    /**
     * Static and never reset here, so they add up across tests in one JVM; read a value before and
     * after an action rather than expect zero.
     */
    public static final AtomicInteger swaps = new AtomicInteger();
    public static final AtomicInteger glCalls = new AtomicInteger();

    /**
     * Each create or get call returns the same shared object, so, e.g., the created surface is
     * identical to the current surface.
     */
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static final EGLConfig CONFIG = new EGLConfig() {};
    private static final EGLSurface SURFACE = new EGLSurface() {};
    /** GL10 whose glGetString reports GLES 2.0 and whose other methods do nothing and return 0/null. */
    public static final GL10 GL10_FAKE = (GL10) Proxy.newProxyInstance(FakeEGL10.class.getClassLoader(),
        new Class<?>[] {GL10.class}, (p, m, a) -> {
            // Every proxied method is counted, glGetString included.
            glCalls.incrementAndGet();
            if (m.getName().equals("glGetString")) {
                // The first argument is the boxed int name; GL_VERSION gets a string beginning
                // with OpenGL ES 2.0.
                int name = (Integer) a[0];
                return name == GL10.GL_VERSION ? "OpenGL ES 2.0 fake" : name == GL10.GL_EXTENSIONS ? "" : "fake";
            }
            // boolean, int and float returns get false or 0; every other return type, void
            // included, gets null.
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            return null;
        });
    private static final EGLContext CONTEXT = new EGLContext() {
        @Override public GL getGL() { return GL10_FAKE; }
    };

    /**
     * Reports exactly one config whatever the attributes: CONFIG goes into slot 0 when the array
     * has room and 1 into num[0]; with configs null only the count is filled.
     */
    @Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        if (configs != null && size > 0) configs[0] = CONFIG;
        if (num != null) num[0] = 1;
        return true;
    }
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) { return true; }
    @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return CONTEXT; }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return SURFACE; }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return SURFACE; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object win, int[] attribs) { return SURFACE; }
    @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    /**
     * With EGL_ALPHA_SIZE falling to the default, a chooser that asks for 8 alpha bits sees 0.
     */
    @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attr, int[] value) {
        switch (attr) {
            case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: value[0] = 8; break;
            case EGL_DEPTH_SIZE: value[0] = 16; break;
            case EGL_RENDERABLE_TYPE: value[0] = 4; break; // EGL_OPENGL_ES2_BIT
            default: value[0] = 0;
        }
        return true;
    }
    /**
     * Listing all configs is choosing with no attributes, so it yields the same single CONFIG.
     */
    @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) { return eglChooseConfig(d, null, configs, size, num); }
    @Override public EGLContext eglGetCurrentContext() { return CONTEXT; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
    @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
    @Override public int eglGetError() { return EGL_SUCCESS; }
    /**
     * Reports version 1.4 when given at least two slots; a null or shorter array is left
     * untouched.
     */
    @Override public boolean eglInitialize(EGLDisplay d, int[] version) {
        if (version != null && version.length >= 2) { version[0] = 1; version[1] = 4; }
        return true;
    }
    @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attr, int[] value) { return true; }
    @Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attr, int[] value) { return true; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { swaps.incrementAndGet(); return true; }
    @Override public boolean eglTerminate(EGLDisplay d) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}

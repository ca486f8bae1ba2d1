/*
 * Declares the EGL constants and calls that an implementation such as FakeEGL10 answers;
 * EGLContext.getEGL() hands out a FakeEGL10. The int constants are compile-time constants that
 * javac copies into callers. The four object sentinels are plain anonymous Java objects, built
 * when the interface is first initialized, so loading it runs no native code.
 */
package javax.microedition.khronos.egl;

/**
 * Test-only copy of android-all's EGL10 (same constants and methods). The original's static initializer
 * builds EGL_NO_CONTEXT as com.google.android.gles_jni.EGLContextImpl, whose constructor creates a
 * GLImpl whose static initializer calls JNI (UnsatisfiedLinkError on a JVM). Generated from javap output.
 */
public interface EGL10 extends EGL {
    /**
     * Error codes run without gaps from EGL_SUCCESS, 12288, to EGL_BAD_SURFACE, 12301; eglGetError
     * returns one of them, and FakeEGL10 always returns EGL_SUCCESS.
     */
    int EGL_SUCCESS = 12288;
    int EGL_NOT_INITIALIZED = 12289;
    int EGL_BAD_ACCESS = 12290;
    int EGL_BAD_ALLOC = 12291;
    int EGL_BAD_ATTRIBUTE = 12292;
    int EGL_BAD_CONFIG = 12293;
    int EGL_BAD_CONTEXT = 12294;
    int EGL_BAD_CURRENT_SURFACE = 12295;
    int EGL_BAD_DISPLAY = 12296;
    int EGL_BAD_MATCH = 12297;
    int EGL_BAD_NATIVE_PIXMAP = 12298;
    int EGL_BAD_NATIVE_WINDOW = 12299;
    int EGL_BAD_PARAMETER = 12300;
    int EGL_BAD_SURFACE = 12301;
    /**
     * Config attribute keys read through eglGetConfigAttrib; FakeEGL10 answers 8 for red, green
     * and blue and 16 for depth.
     */
    int EGL_BUFFER_SIZE = 12320;
    int EGL_ALPHA_SIZE = 12321;
    int EGL_BLUE_SIZE = 12322;
    int EGL_GREEN_SIZE = 12323;
    int EGL_RED_SIZE = 12324;
    int EGL_DEPTH_SIZE = 12325;
    int EGL_STENCIL_SIZE = 12326;
    int EGL_CONFIG_CAVEAT = 12327;
    int EGL_CONFIG_ID = 12328;
    int EGL_LEVEL = 12329;
    int EGL_MAX_PBUFFER_HEIGHT = 12330;
    int EGL_MAX_PBUFFER_PIXELS = 12331;
    int EGL_MAX_PBUFFER_WIDTH = 12332;
    int EGL_NATIVE_RENDERABLE = 12333;
    int EGL_NATIVE_VISUAL_ID = 12334;
    int EGL_NATIVE_VISUAL_TYPE = 12335;
    int EGL_SAMPLES = 12337;
    int EGL_SAMPLE_BUFFERS = 12338;
    int EGL_SURFACE_TYPE = 12339;
    int EGL_TRANSPARENT_TYPE = 12340;
    int EGL_TRANSPARENT_BLUE_VALUE = 12341;
    int EGL_TRANSPARENT_GREEN_VALUE = 12342;
    int EGL_TRANSPARENT_RED_VALUE = 12343;
    /**
     * Under the EGL standard, attribute lists passed as int[] end with EGL_NONE.
     */
    int EGL_NONE = 12344;
    int EGL_LUMINANCE_SIZE = 12349;
    int EGL_ALPHA_MASK_SIZE = 12350;
    int EGL_COLOR_BUFFER_TYPE = 12351;
    int EGL_RENDERABLE_TYPE = 12352;
    int EGL_SLOW_CONFIG = 12368;
    int EGL_NON_CONFORMANT_CONFIG = 12369;
    int EGL_TRANSPARENT_RGB = 12370;
    int EGL_RGB_BUFFER = 12430;
    int EGL_LUMINANCE_BUFFER = 12431;
    int EGL_VENDOR = 12371;
    int EGL_VERSION = 12372;
    int EGL_EXTENSIONS = 12373;
    int EGL_HEIGHT = 12374;
    int EGL_WIDTH = 12375;
    int EGL_LARGEST_PBUFFER = 12376;
    int EGL_RENDER_BUFFER = 12422;
    int EGL_COLORSPACE = 12423;
    int EGL_ALPHA_FORMAT = 12424;
    int EGL_HORIZONTAL_RESOLUTION = 12432;
    int EGL_VERTICAL_RESOLUTION = 12433;
    int EGL_PIXEL_ASPECT_RATIO = 12434;
    int EGL_SINGLE_BUFFER = 12421;
    int EGL_CORE_NATIVE_ENGINE = 12379;
    /**
     * EGL_DRAW and EGL_READ choose which surface eglGetCurrentSurface reports.
     */
    int EGL_DRAW = 12377;
    int EGL_READ = 12378;
    /**
     * EGL_DONT_CARE lets an attribute list accept any value for a key; the surface-type bits are
     * distinct powers of two, so they combine with OR, e.g. EGL_PBUFFER_BIT | EGL_WINDOW_BIT = 5.
     */
    int EGL_DONT_CARE = -1;
    int EGL_PBUFFER_BIT = 1;
    int EGL_PIXMAP_BIT = 2;
    int EGL_WINDOW_BIT = 4;
    /**
     * These fields are not compile-time constants, so reading one of them initializes the
     * interface; each sentinel is a separate object, compared by identity, and FakeEGL10 returns
     * other objects, so its results never equal them.
     */
    Object EGL_DEFAULT_DISPLAY = null;
    EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {};
    /**
     * getGL on this no-context sentinel returns null rather than a GL object.
     */
    EGLContext EGL_NO_CONTEXT = new EGLContext() {
        @Override public javax.microedition.khronos.opengles.GL getGL() { return null; }
    };
    EGLSurface EGL_NO_SURFACE = new EGLSurface() {};

    /**
     * Results come back through the passed arrays, e.g. configs in a2 and their count in a4[0] for
     * eglChooseConfig, and the boolean reports success.
     */
    boolean eglChooseConfig(EGLDisplay a0, int[] a1, EGLConfig[] a2, int a3, int[] a4);
    boolean eglCopyBuffers(EGLDisplay a0, EGLSurface a1, Object a2);
    EGLContext eglCreateContext(EGLDisplay a0, EGLConfig a1, EGLContext a2, int[] a3);
    EGLSurface eglCreatePbufferSurface(EGLDisplay a0, EGLConfig a1, int[] a2);
    EGLSurface eglCreatePixmapSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3);
    EGLSurface eglCreateWindowSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3);
    boolean eglDestroyContext(EGLDisplay a0, EGLContext a1);
    boolean eglDestroySurface(EGLDisplay a0, EGLSurface a1);
    boolean eglGetConfigAttrib(EGLDisplay a0, EGLConfig a1, int a2, int[] a3);
    boolean eglGetConfigs(EGLDisplay a0, EGLConfig[] a1, int a2, int[] a3);
    EGLContext eglGetCurrentContext();
    EGLDisplay eglGetCurrentDisplay();
    EGLSurface eglGetCurrentSurface(int a0);
    EGLDisplay eglGetDisplay(Object a0);
    int eglGetError();
    boolean eglInitialize(EGLDisplay a0, int[] a1);
    boolean eglMakeCurrent(EGLDisplay a0, EGLSurface a1, EGLSurface a2, EGLContext a3);
    boolean eglQueryContext(EGLDisplay a0, EGLContext a1, int a2, int[] a3);
    String eglQueryString(EGLDisplay a0, int a1);
    boolean eglQuerySurface(EGLDisplay a0, EGLSurface a1, int a2, int[] a3);
    boolean eglReleaseThread();
    boolean eglSwapBuffers(EGLDisplay a0, EGLSurface a1);
    boolean eglTerminate(EGLDisplay a0);
    boolean eglWaitGL();
    boolean eglWaitNative(int a0, Object a1);
}

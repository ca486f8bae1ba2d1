package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test-only replacement for android-all's EGLContext, placed ahead of android-all on the test classpath.
 * Robolectric never loads javax.* into its sandbox (InstrumentationConfiguration.shouldAcquire), so the
 * real class is loaded uninstrumented from android-all by the app class loader, and its static
 * initializer's `new com.google.android.gles_jni.EGLImpl()` hits real JNI (UnsatisfiedLinkError) where no
 * Robolectric shadow can intercept it. Same public API as the original.
 */
public abstract class EGLContext {
    /**
     * Built when EGLContext is first initialised; getEGL returns this one FakeEGL10 for the whole
     * run.
     */
    private static final EGL EGL_INSTANCE = new FakeEGL10();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}

/*
 * Forwards calls to a component that arrives later through deferredProvider. Until the callback
 * stores it in nativeComponent, the query methods answer false and a(sessionId) returns a
 * NoOpNativeFiles whose getters all return null. d does not read nativeComponent. It registers its
 * own callback instead, so the session call reaches the component whenever the provider supplies
 * it.
 */
package crashlytics;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import crashlytics.a_2;
import crashlytics.g_2;
import crashlytics.h_2;
import y7.f0_2;
import y7.g0_2;

public final class NativeSessionBridge implements a_2 {
    private static final h_2 noOpFiles = new NoOpNativeFiles();
    /**
     * Holds null until the provider callback sets it; the atomic reference lets every method read
     * the latest value without locking.
     */
    private final AtomicReference<a_2> nativeComponent = new AtomicReference<>(null);
    private final n8.a_2 deferredProvider;

    public NativeSessionBridge(n8.a_2 deferredProvider) {
        this.deferredProvider = deferredProvider;
        deferredProvider.a(provider -> onNativeComponentAvailable(provider));
    }

    private void onNativeComponentAvailable(n8.b_2 component) {
        g_2.f().b("Crashlytics native component now available.");
        nativeComponent.set((a_2) component.get());
    }

    @Override
    public h_2 a(String sessionId) {
        a_2 component = nativeComponent.get();
        // With no component yet, every session gets the same shared no-op instance.
        return component == null ? noOpFiles : component.a(sessionId);
    }

    @Override
    public boolean b() {
        a_2 component = nativeComponent.get();
        return component != null && component.b();
    }

    @Override
    public boolean c(String sessionId) {
        a_2 component = nativeComponent.get();
        return component != null && component.c(sessionId);
    }

    @Override
    public void d(String sessionId, String sessionName, long sessionStartTime, g0_2 metadata) {
        g_2.f().i("Deferring native open session: " + sessionId);
        // Captures all four arguments so the call can be made after this method has returned.
        deferredProvider.a(provider -> sendOpenSession(sessionId, sessionName, sessionStartTime, metadata, provider));
    }

    private static void sendOpenSession(String sessionId, String sessionName, long sessionStartTime, g0_2 metadata, n8.b_2 component) {
        ((a_2) component.get()).d(sessionId, sessionName, sessionStartTime, metadata);
    }

    // Used while the native component is not yet available; provides no files.
    private static final class NoOpNativeFiles implements h_2 {
        @Override
        public File a() {
            return null;
        }

        @Override
        public File b() {
            return null;
        }

        @Override
        public File c() {
            return null;
        }

        @Override
        public f0_2.a_2 d() {
            return null;
        }

        @Override
        public File e() {
            return null;
        }

        @Override
        public File f() {
            return null;
        }

        @Override
        public File g() {
            return null;
        }
    }
}

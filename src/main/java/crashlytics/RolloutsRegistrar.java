package crashlytics;

import crashlytics.e_2;
import crashlytics.g_2;

import x7.n_2;

public class RolloutsRegistrar {
    private final n8.a_2 analyticsProvider;

    public RolloutsRegistrar(n8.a_2 analyticsProvider) {
        this.analyticsProvider = analyticsProvider;
    }

    private static void registerSubscriber(e_2 listener, n8.b_2 rolloutsEvents) {
        ((w8.a_2) rolloutsEvents.get()).a("firebase", listener);
        g_2.f().b("Registering RemoteConfig Rollouts subscriber");
    }

    public void subscribeToRollouts(n_2 userMetadata) {
        // Without user metadata no listener is created, and the failure is only logged.
        if (userMetadata == null) {
            g_2.f().k("Didn't successfully register with UserMetadata for rollouts listener");
            return;
        }
        e_2 rolloutsListener = new e_2(userMetadata);
        // Registration happens inside the callback passed to analyticsProvider, which captures
        // this listener instance.
        this.analyticsProvider.a(rolloutsEvents -> registerSubscriber(rolloutsListener, rolloutsEvents));
    }
}

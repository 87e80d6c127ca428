/*
 * Wraps the given user metadata in an e_2 and, inside a callback handed to remoteConfigProvider,
 * registers that object with the provider's value under the "firebase" key, then logs the
 * registration.
 */
package crashlytics;

import crashlytics.e_2;
import crashlytics.g_2;

import x7.n_2;

public class RolloutsRegistrar {
    private final n8.a_2 remoteConfigProvider;

    public RolloutsRegistrar(n8.a_2 remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    private static void registerSubscriber(e_2 listener, n8.b_2 remoteConfig) {
        ((w8.a_2) remoteConfig.get()).a("firebase", listener);
        g_2.f().b("Registering RemoteConfig Rollouts subscriber");
    }

    public void subscribeToRollouts(n_2 userMetadata) {
        // With null metadata nothing is registered; the method only logs and returns.
        if (userMetadata == null) {
            g_2.f().k("Didn't successfully register with UserMetadata for rollouts listener");
            return;
        }
        e_2 rolloutsListener = new e_2(userMetadata);
        // Registration happens inside the callback passed to remoteConfigProvider, which captures
        // this listener instance.
        this.remoteConfigProvider.a(remoteConfig -> registerSubscriber(rolloutsListener, remoteConfig));
    }
}

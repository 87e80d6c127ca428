/*
 * Exposes named methods that each pass their arguments straight to one delegate fixed at
 * construction, and return its result if there is one. The wrapper adds no state and no checks of
 * its own. For a few calls it also supplies a fixed extra argument. Instances come from the
 * constructor or from create.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.a3_2;

import java.util.List;
import java.util.Map;

import measurement.EventCallback;

public class AnalyticsWrapper {
    /**
     * Final and read by every method, so a null given to the constructor surfaces only when the
     * first method is called.
     */
    private final a3_2 delegate;

    public AnalyticsWrapper(a3_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Touches no instance state: calls the static a3_2.g with all five arguments, then y() on what
     * that returns, and hands back the result unchanged.
     */
    public static AnalyticsWrapper create(Context context, String str, String str2, String str3, Bundle bundle) {
        return a3_2.g(context, str, str2, str3, bundle).y();
    }

    public void beginSession(String str) {
        this.delegate.A(str);
    }

    public void logEvent(String name, String params, Bundle bundle) {
        this.delegate.s(name, params, bundle);
    }

    public void endSession(String str) {
        this.delegate.D(str);
    }

    public long getTimestamp() {
        return this.delegate.b();
    }

    public String getAppInstanceId() {
        return this.delegate.G();
    }

    public String getAppId() {
        return this.delegate.H();
    }

    public List getUserEvents(String name, String params) {
        return this.delegate.h(name, params);
    }

    public String getCurrentScreenName() {
        return this.delegate.I();
    }

    public String getCurrentScreenClass() {
        return this.delegate.J();
    }

    public String getGmpAppId() {
        return this.delegate.K();
    }

    public int getMaxUserProperties(String origin) {
        return this.delegate.a(origin);
    }

    public Map getUserProperties(String origin, String propertyNamePrefix, boolean includeInternal) {
        return this.delegate.i(origin, propertyNamePrefix, includeInternal);
    }

    public void setConditionalUserProperty(String name, String params, Bundle bundle) {
        this.delegate.B(name, params, bundle);
    }

    public void setDefaultEventParameters(Bundle bundle) {
        // Calls the same delegate method as getConditionalUserProperties, but passes false and
        // discards the returned Bundle.
        this.delegate.c(bundle, false);
    }

    public Bundle getConditionalUserProperties(Bundle bundle) {
        // Passes true to the shared c call and returns its Bundle as is.
        return this.delegate.c(bundle, true);
    }

    public void registerEventListener(AnalyticsListener listener) {
        this.delegate.v(listener);
    }

    public void setConsentDefaults(Bundle bundle) {
        this.delegate.m(bundle);
    }

    public void setConsent(Bundle bundle) {
        this.delegate.z(bundle);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        this.delegate.k(activity, screenName, screenClassOverride);
    }

    public void setUserProperty(String name, String params, Object obj) {
        // The fourth delegate argument is always true here, so callers cannot choose it.
        this.delegate.u(name, params, obj, true);
    }

    /**
     * Declares no members of its own; registerEventListener accepts only this subtype of
     * EventCallback.
     */
    public interface AnalyticsListener extends EventCallback {
    }
}

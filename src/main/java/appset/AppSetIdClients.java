/*
 * Static factory that builds a new AppSetIdClientImpl for the given Context on every call.
 */
package appset;

import android.content.Context;

import appsetclient.AppSetIdClientImpl;

public abstract class AppSetIdClients {
    public static AppSetIdClient createClient(Context context) {
        return new AppSetIdClientImpl(context);
    }
}

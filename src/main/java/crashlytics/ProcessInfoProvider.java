/*
 * Builds process-info records for the running app from ActivityManager data, with a fallback when
 * the current process is not listed. getRunningProcesses keeps only processes with the app's uid
 * and builds one record per process. getCurrentProcessInfo picks the record matching the current
 * pid. When none matches, it builds one from the locally read process name through
 * createProcessInfoWithDefaults.
 */
package crashlytics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y7.f0_2;

public final class ProcessInfoProvider {
    /**
     * Single shared instance, since the constructor is private.
     */
    public static final ProcessInfoProvider instance = new ProcessInfoProvider();

    private ProcessInfoProvider() {
    }

    private final String getProcessName() {
        String name;
        // Android 13 (TIRAMISU) and later read the name from Process; older versions ask
        // Application and map a null name to "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            name = Process.myProcessName();
            pa.l_2.d(name, "{\n      Process.myProcessName()\n    }");
        } else {
            name = Application.getProcessName();
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    public final f0_2.e_2.d_2.a_2.c_2 createProcessInfo(String processName, int processId, int importance) {
        pa.l_2.e(processName, "processName");
        // Mask 8 forces isDefaultProcess to false, while processId and importance are kept.
        return createProcessInfoWithDefaults(this, processName, processId, importance, false, 8, null);
    }

    // Replaces the arguments whose bits are set in mask with their default values.
    public static f0_2.e_2.d_2.a_2.c_2 createProcessInfoWithDefaults(ProcessInfoProvider provider, String processName, int processId, int importance, boolean isDefaultProcess, int mask, Object unused) {
        // Bit 2 zeroes processId, bit 4 zeroes importance and bit 8 clears isDefaultProcess. For
        // mask 12 with pid 1234 and importance 100, the result has pid 1234, importance 0 and
        // false.
        int importanceValue = 0;
        if ((mask & 2) != 0) {
            processId = 0;
        }
        if ((mask & 4) == 0) {
            importanceValue = importance;
        }
        if ((mask & 8) != 0) {
            isDefaultProcess = false;
        }
        return provider.buildProcessInfo(processName, processId, importanceValue, isDefaultProcess);
    }

    public final f0_2.e_2.d_2.a_2.c_2 buildProcessInfo(String processName, int processId, int importance, boolean isDefaultProcess) {
        pa.l_2.e(processName, "processName");
        f0_2.e_2.d_2.a_2.c_2 processInfo = f0_2.e_2.d_2.a_2.c_2.a().e(processName).d(processId).c(importance).b(isDefaultProcess).a();
        pa.l_2.d(processInfo, "builder()\n      .setProc…ltProcess)\n      .build()");
        return processInfo;
    }

    public final List getRunningProcesses(Context context) {
        ActivityManager activityManager;
        pa.l_2.e(context, "context");
        int appUid = context.getApplicationInfo().uid;
        String currentProcessName = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
        List running = null;
        if (systemService instanceof ActivityManager) {
            activityManager = (ActivityManager) systemService;
        } else {
            activityManager = null;
        }
        if (activityManager != null) {
            running = activityManager.getRunningAppProcesses();
        }
        // A null list, including when no ActivityManager was available, is replaced before
        // iterating.
        if (running == null) {
            running = ca.l_2.i();
        }
        Iterable processes = (Iterable) ca.l_2.B((Iterable) running);
        List list = new ArrayList();
        for (Object element : processes) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) element;
            // Keeps only processes running under this app's uid.
            if (info.uid == appUid) {
                list.add(element);
            }
        }
        List result = new ArrayList(ca.l_2.r(list, 10));
        for (Object item : list) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) item;
            // The default flag is true only for the process whose name equals the application's
            // configured process name.
            result.add(f0_2.e_2.d_2.a_2.c_2.a().e(info.processName).d(info.pid).c(info.importance).b(pa.l_2.a(info.processName, currentProcessName)).a());
        }
        return result;
    }

    public final f0_2.e_2.d_2.a_2.c_2 getCurrentProcessInfo(Context context) {
        pa.l_2.e(context, "context");
        int currentPid = Process.myPid();
        Object match = null;
        // Stops at the first record whose c() equals the current pid.
        Iterator it = ((Iterable) getRunningProcesses(context)).iterator();
        while (true) {
            if (it.hasNext()) {
                Object element = it.next();
                if (((f0_2.e_2.d_2.a_2.c_2) element).c() == currentPid) {
                    match = element;
                    break;
                }
            } else {
                break;
            }
        }
        f0_2.e_2.d_2.a_2.c_2 currentProcess = (f0_2.e_2.d_2.a_2.c_2) match;
        // Mask 12 sets importance to 0 and the default flag to false, keeping the current pid and
        // the locally read name.
        return currentProcess == null ? createProcessInfoWithDefaults(this, getProcessName(), currentPid, 0, false, 12, null) : currentProcess;
    }
}

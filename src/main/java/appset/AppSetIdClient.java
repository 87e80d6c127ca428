/*
 * Declares one operation, getTask, whose result is a PendingTask.
 */
package appset;

import pendingtask.PendingTask;

public interface AppSetIdClient {
    PendingTask getTask();
}

/*
 * Runs a Callable on an ExecutorService supplied by the caller and posts its result to the main
 * looper through a new Handler. The static helpers do the same two hand-offs for plain Runnables.
 * An instance needs setBackgroundWork, setOnComplete and setExecutor before start, or start throws
 * a NullPointerException. The cancelled flag is written by cancel and read on the worker thread.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Runs work off the main thread and hands results back to it: the static helpers for one-off
 * work, an instance for a job whose result comes back through setOnComplete and that can be
 * cancelled.
 */
public class BackgroundTask {
    private Callable<Object> backgroundWork;
    private Consumer<Object> onComplete;
    private ExecutorService executor;
    private Future<?> future;
    /**
     * Volatile so the worker thread sees a cancel made on another thread.
     */
    private volatile boolean cancelled;

    public static void runInBackground(Runnable work, Executor executor) {
        executor.execute(work);
    }

    public static void runOnMainThread(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    public void setBackgroundWork(Callable<Object> backgroundWork) {
        this.backgroundWork = backgroundWork;
    }

    public void setOnComplete(Consumer<Object> onComplete) {
        this.onComplete = onComplete;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * The result reaches onComplete on the main thread, unless the task was cancelled first.
     */
    public void start() {
        future = executor.submit(() -> {
            // An exception thrown by call ends the task here; it is kept in the Future and never
            // reaches onComplete.
            Object result = backgroundWork.call();
            if (!cancelled) {
                runOnMainThread(() -> onComplete.accept(result));
            }
            return result;
        });
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
        executor.shutdownNow();
    }
}

package net.velbeza.android.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

/**
 * The overloads without a Context use Application.CONTEXT, so they need Application.onCreate to
 * have run.
 */
public class Async {
    // ANDROID HELPERS

    /**
     * Allows for easy creation of threads (contexted). Shortens the code and makes it all more readable.
     *
     * @param task Task
     */
    public static void doOnBackgroundThread(final Task task) {
        doOnBackgroundThread(Application.CONTEXT, task);
    }

    public static void doOnBackgroundThread(final Task task, final int priority) {
        doOnBackgroundThread(Application.CONTEXT, priority, task);
    }

    /**
     * Runs the background thread.
     *
     * @param context Context
     * @param task    Task to run in the background
     */
    public static void doOnBackgroundThread(final Context context, final Task task) {
        doOnBackgroundThread(context, Process.THREAD_PRIORITY_BACKGROUND, task);
    }

    /**
     * Runs the background thread.
     *
     * @param context  Context
     * @param priority Thread priority (from {@link android.os.Process})
     * @param task     Task to run in the background
     */
    public static void doOnBackgroundThread(final Context context, final int priority, final Task task) {
        // Each call starts a new unpooled thread. The priority is set inside run() because
        // setThreadPriority applies to the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set thread priority
                Process.setThreadPriority(priority);

                // Run the task
                task.execute(context);
            }
        }).start();
    }

    // MAIN THREAD

    /**
     * Runs a task on the main UI thread.
     *
     * @param task Task to run on the UI thread
     */
    public static void doOnMainThread(final Task task) {
        doOnMainThread(Application.CONTEXT, task);
    }

    /**
     * Runs a task on the main UI thread.
     *
     * @param context Context
     * @param task    Task to run on the UI thread
     */
    public static void doOnMainThread(final Context context, final Task task) {
        (new Handler(context.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                task.execute(context);
            }
        });
    }

    // DELAYED

    /**
     * Runs a task after a delay on the calling thread's looper.
     *
     * @param context     Context
     * @param task        Task to run
     * @param delay       Delay in milliseconds
     */
    public static void doDelayed(final Context context, final Task task, long delay) {
        // new Handler() binds to the calling thread's Looper. Calling this from a thread without a
        // Looper throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Run the task
                task.execute(context);
            }
        }, delay);
    }

    /**
     * Runs a task after a delay on the calling thread's looper.
     *
     * @param task         Task to run
     * @param delay        Delay in milliseconds
     */
    public static void doDelayed(final Task task, long delay) {
        doDelayed(Application.CONTEXT, task, delay);
    }

    // CALLBACKS

    /**
     * Defines a callback block.
     */
    public interface Task {
        /**
         * Executes the task.
         *
         * @param context Context
         */
        void execute(final Context context);
    }

}

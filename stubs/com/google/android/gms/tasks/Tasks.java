// Stand-in for Google Play services' Tasks, which no registry here serves: makes tasks.
package com.google.android.gms.tasks;

/**
 * Makes tasks.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * @return a task that is complete and successful with the given result
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(true, result);
    }
}

// Stand-in for Google Play services' Tasks, which no registry here serves: the result of an
// asynchronous operation.
package com.google.android.gms.tasks;

/**
 * An operation's outcome. The tasks made here (by Tasks.forResult) are already complete.
 */
public class Task<TResult> {

    private final boolean mSuccessful;
    private final TResult mResult;

    Task(boolean successful, TResult result) {
        mSuccessful = successful;
        mResult = result;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    /**
     * Calls the listener once the task is complete; on this already complete task, at once.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}

/*
 * Stand-in for Play services' Task: an operation that has already finished, successfully or not.
 * Listeners are called at once.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final boolean mSuccessful;

    public Task(boolean successful) {
        mSuccessful = successful;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}

// Stand-in for Google Play services' Task: one that is already complete when it is handed out, so
// a listener added to it is called at once.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}

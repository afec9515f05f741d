package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' Task (the library is not served here), as far as the language-id
 * stand-in uses it: a result or a failure, set once, told to each listener on the main thread, also
 * to listeners added after it was set.
 */
public class Task<TResult> {
    /**
     * In Play services, Task is abstract and is completed through a TaskCompletionSource. Here it
     * is completed by its own public setResult and setException, and it offers only success and
     * failure listeners, with no getResult, isSuccessful or continuations.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final ArrayList<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public Task() {
    }

    /** Completes the task with a result. */
    public synchronized void setResult(TResult value) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        for (OnSuccessListener<? super TResult> l : successListeners) {
            mainHandler.post(() -> l.onSuccess(value));
        }
        successListeners.clear();
        failureListeners.clear();
    }

    /** Completes the task with a failure. */
    public synchronized void setException(Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        exception = e;
        for (OnFailureListener l : failureListeners) {
            mainHandler.post(() -> l.onFailure(e));
        }
        successListeners.clear();
        failureListeners.clear();
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            TResult value = result;
            mainHandler.post(() -> listener.onSuccess(value));
        }
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!complete) {
            failureListeners.add(listener);
        } else if (exception != null) {
            Exception e = exception;
            mainHandler.post(() -> listener.onFailure(e));
        }
        return this;
    }
}

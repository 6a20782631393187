// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks), which no registry here serves as a jar.
package com.google.android.gms.tasks;

/** Told when a Task completes, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

// Stand-in for Google Play services' Tasks, which no registry here serves: told when a task
// completes.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/**
 * Called when a task completes, successfully or not.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(@NonNull Task<TResult> task);
}

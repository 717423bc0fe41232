// Stand-in for Google Play services' OnCompleteListener (served only with a conflicting library).
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}

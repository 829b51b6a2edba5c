// Stand-in for Google Play services (needs the Play services app, which no host here has): receives a call's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

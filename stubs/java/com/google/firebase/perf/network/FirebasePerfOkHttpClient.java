/*
 * Stand-in for firebase-perf's FirebasePerfOkHttpClient (performance reporting to Google). The
 * served firebase-perf's dependencies do not resolve; this one only executes the call.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}

// Stand-in for mobile-ffmpeg's Config: holds the log callback of the next b_2 run.
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile d_2 callback;

    public static void a(d_2 logCallback) {
        callback = logCallback;
    }
}

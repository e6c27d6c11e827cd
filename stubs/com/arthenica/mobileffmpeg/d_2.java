// Stand-in for mobile-ffmpeg's LogCallback (obfuscated name d_2).
package com.arthenica.mobileffmpeg;

public interface d_2 {
    void a(e_2 message);
}

// Stand-in for mobile-ffmpeg's LogMessage (obfuscated name e_2): a() level, b() text.
package com.arthenica.mobileffmpeg;

public class e_2 {
    private final c_2 level;
    private final String text;

    public e_2(c_2 level, String text) {
        this.level = level;
        this.text = text;
    }

    public c_2 a() {
        return level;
    }

    public String b() {
        return text;
    }
}

// Stand-in for mobile-ffmpeg's FFmpeg class (obfuscated name b_2): runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class b_2 {
    // "[ctx @ 0x…] [level] text", as printed with -loglevel level+info
    private static final Pattern TAGGED = Pattern.compile(
            "^(\\[[^\\]]* @ 0x[0-9a-fA-F]+\\] )?\\[(panic|fatal|error|warning|info|verbose|debug|trace)\\] ");
    private static final Pattern ROTATION = Pattern.compile("displaymatrix: rotation of (-?[0-9.]+) degrees");
    private static volatile Process running;
    private static volatile int lastReturnCode;

    // Media information: a() gives the text of the "Input #0" block.
    public static class a_2 {
        private final String text;

        a_2(String text) {
            this.text = text;
        }

        public String a() {
            return text;
        }
    }

    public static a_2 b(String path) {
        final StringBuilder info = new StringBuilder();
        try {
            Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-hide_banner", "-i", path)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            final boolean[] inBlock = {false};
            readLines(p.getErrorStream(), "\n", new Consumer<String>() {
                @Override
                public void accept(String line) {
                    if (line.startsWith("Input #0")) {
                        inBlock[0] = true;
                    } else if (inBlock[0] && !line.startsWith(" ")) {
                        inBlock[0] = false;
                    }
                    if (!inBlock[0]) {
                        return;
                    }
                    info.append(line).append('\n');
                    // ffmpeg 5 no longer prints the rotate tag; add it as ffmpeg 4 did (clockwise degrees)
                    Matcher m = ROTATION.matcher(line);
                    if (m.find()) {
                        int deg = (int) Math.round(-Double.parseDouble(m.group(1)) / 90) * 90;
                        info.append("      rotate          : ").append(((deg % 360) + 360) % 360).append('\n');
                    }
                }
            });
            p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new a_2(info.toString());
    }

    // Runs ffmpeg with the arguments (no program name), handing each log line to Config's callback.
    public static int a(String tag, String[] args) {
        // Unlike mobile-ffmpeg, which runs FFmpeg inside the app through its native library, this
        // starts a separate ffmpeg process and waits for it, so an ffmpeg executable must be found
        // on the PATH.
        final d_2 callback = Config.callback;
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "level+info"));
        command.addAll(Arrays.asList(args));
        int code;
        try {
            Process p = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            running = p;
            readLines(p.getErrorStream(), "\n\r", new Consumer<String>() {
                @Override
                public void accept(String line) {
                    if (callback != null) {
                        try {
                            callback.a(toMessage(line));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            code = p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            code = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = 255;
        } finally {
            running = null;
        }
        lastReturnCode = code;
        return code;
    }

    // Last exit code: 0 success, 255 cancelled.
    public static int c() {
        return lastReturnCode;
    }

    // Cancels the running ffmpeg with SIGINT; it then exits with 255.
    public static void a() {
        // Cancelling here depends on an external kill command and the child's process id, whereas
        // mobile-ffmpeg stops the in-process run through its native library.
        Process p = running;
        if (p != null && p.isAlive()) {
            try {
                new ProcessBuilder("kill", "-INT", String.valueOf(p.pid())).start().waitFor();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // The real callback gets the bare message: context prefix and level tag are dropped.
    static e_2 toMessage(String line) {
        Matcher m = TAGGED.matcher(line);
        if (!m.find()) {
            return new e_2(c_2.AV_LOG_INFO, line);
        }
        return new e_2(c_2.valueOf("AV_LOG_" + m.group(2).toUpperCase(Locale.ROOT)), line.substring(m.end()));
    }

    private static void readLines(InputStream in, String separators, Consumer<String> out) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (separators.indexOf(c) < 0) {
                line.append((char) c);
            } else if (line.length() > 0) {
                out.accept(line.toString());
                line.setLength(0);
            }
        }
        if (line.length() > 0) {
            out.accept(line.toString());
        }
    }
}

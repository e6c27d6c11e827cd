/*
 * Builds a MediaMetaData from the text that b_2.b(videoPath).a() returns, reading it line by line.
 * For each field only the first usable value is kept: duration, creation time, rotation, and the
 * first video and audio stream lines. runFfmpeg registers a callback through Config.a, then passes
 * the command list as an array to b_2.a.
 */
package com.briderio.addremovewatermark.utilities;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.b_2;
import com.arthenica.mobileffmpeg.d_2;
import com.briderio.addremovewatermark.model.MediaMetaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoMetadataParser {
    public MediaMetaData parseMetadata(String videoPath) {
        String output = b_2.b(videoPath).a();
        MediaMetaData mmd = new MediaMetaData();
        // Starting from an empty string lets the length check below work without a null test.
        mmd.CreationTime="";
        String[] lines = output.split("\n");
        for (String currentLine : lines) {
            if (currentLine.trim().startsWith("Duration:")) {
                // A VideoDuration of 0 counts as unset, so the first Duration line wins.
                if (mmd.VideoDuration == 0)
                    mmd.setVideoDuration(currentLine);
            } else if (mmd.CreationTime.length() == 0 && currentLine.trim().contains("creation_time")) {
                try {
                    SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sourceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat destinationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    destinationDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // A limit of 2 splits only at the first colon, so the colons inside the time
                    // stay in the value. Parsing and formatting with the same UTC pattern
                    // normalises it, and a value that does not match throws, leaving CreationTime
                    // empty so a later creation_time line can still be tried.
                    Date sourceDate = sourceDateFormat.parse(currentLine.split(":", 2)[1].trim());
                    mmd.CreationTime = destinationDateFormat.format(sourceDate);
                } catch (Exception ex) {
                    // the creation time stays empty when it can't be read
                }
            } else if (currentLine.trim().startsWith("rotate")) {
                try {
                    if (mmd.Rotation == 0)
                        mmd.setVideoRotation(currentLine);
                } catch (Exception ex) {
                }
            } else if (currentLine.trim().startsWith("Stream")) {
                if (currentLine.contains("Video:")) {
                    // VideoResolution stays null until the first video stream is read, so later
                    // video streams are ignored.
                    if (mmd.VideoResolution == null) {
                        mmd.setVideoBitrate(currentLine);
                        mmd.setVideoResolutionSARAndDAR(currentLine);
                        mmd.setVideoCodecAndDecodedFormat(currentLine);
                    }
                } else if (currentLine.contains("Audio:")) {
                    // Audio fields are filled from the first audio stream line, or from a later
                    // one while the codec is still empty.
                    if (mmd.getAudioCodec() == null || mmd.getAudioCodec().length()==0) {
                        mmd.setAudioBitrate(currentLine);
                        mmd.setAudioCodec(currentLine);
                    }
                }
            }
        }
        return mmd;
    }
    public void runFfmpeg(ArrayList<String> command, d_2 callback)
    {
        Config.a(callback);
        // toArray fills the array created with the list's exact size.
        String[] commandArray = new String[command.size()];
        commandArray = command.toArray(commandArray);
        b_2.a("61998", commandArray);
    }
}

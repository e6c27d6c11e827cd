/*
 * Fills a Serializable record of media properties from single lines of a textual media-info dump,
 * such as "Stream #0:1(eng): Audio: aac, 44100 Hz, stereo, fltp, 128 kb/s", and turns the raw
 * tokens into display labels. Each set method takes one line, splits it on fixed markers
 * ("Audio:", "Video:", "Duration:", "bitrate", "rotate", "kb/s", commas and brackets) and writes
 * only the fields it finds. The get methods read those fields back: codec, pixel-format and
 * language getters map known tokens to readable names, and getVideoBitrate scales the parsed video
 * bitrate by a percentage. The setters share no state beyond the public fields, so a field stays
 * at its default until the setter that owns it runs.
 */
package com.briderio.addremovewatermark.model;

import com.briderio.addremovewatermark.utilities.AppUtilities;

import java.io.Serializable;

public class MediaMetaData implements Serializable {

    /**
     * Bitrates are in kb/s. TotalBitrate comes from the "bitrate:" part of the Duration line; the
     * audio and video rates come from the last comma-separated part before "kb/s" on their stream
     * lines.
     */
    public float TotalBitrate;
    public float AudioBitrate;
    public float VideoBitrate;

    public String VideoCodec;
    public String VideoDecodedFormat;
    public String AudioCodec;

    /**
     * Stream indexes are kept as text such as "0:1", cut from the part of the stream line before
     * the "Audio:" or "Video:" marker, and are not trimmed.
     */
    public String VideoStreamIndex;
    public String AudioStreamIndex;

    public String AudioChannel;    //example: Stereo
    public String AudioSampleRate; //example: "44100 Hz"

    /**
     * Stays 0 unless setVideoRotation is called.
     */
    public int Rotation=0;
    /**
     * x holds the width and y the height, parsed from a "WIDTHxHEIGHT" part such as "1920x1080".
     */
    public SerializablePoint VideoResolution;
    /**
     * Seconds, with fractions; setVideoDuration derives VideoDurationInMillis from it.
     */
    public float VideoDuration;
    public long VideoDurationInMillis;
    /**
     * Written only through setVideoSize; the unit is whatever the caller passes.
     */
    public float VideoSize;

    public float VideoFrameRate;
    /**
     * Both ratios store the numerator in x and the denominator in y, for example 16 and 9 for "DAR
     * 16:9". They stay null when the bracket text does not give two integers.
     */
    public SerializablePoint SampleAspectRatio;//SAR
    public SerializablePoint DisplayAspectRatio;//DAR
    public String AudioLanguage;
    public String VideoLanguage;
    public String CreationTime;

    public MediaMetaData() {
    }

    /**
     * True unless VideoCodec starts with "mpeg4", "vp8" or "vp9"; a null or empty codec (no
     * readable video stream) counts as true. The prefix checks are case-sensitive.
     */
    public boolean isX264Codec() {

        if (VideoCodec == null || VideoCodec.length() == 0)
            return true;
        else if ((VideoCodec.startsWith("mpeg4")) || (isVp8OrVp9Codec())) {
            return false;
        }

        return true;
    }

    /**
     * Callers reach this only after isX264Codec has ruled out a null VideoCodec.
     */
    private boolean isVp8OrVp9Codec() {

        if (VideoCodec.length() > 0) {
            if (VideoCodec.startsWith("vp8") || VideoCodec.startsWith("vp9"))
                return true;

        }

        return false;
    }

    /**
     * Example: "SAR 1:1 DAR 16:9]" splits on "SAR" into " 1:1 DAR 16:9]" and then on "DAR" into "
     * 1:1 " and " 16:9]". This gives SAR (1,1) and DAR (16,9) once each part passes
     * AppUtilities.isIntegerString. A ratio whose text does not split into exactly two parts on
     * ":" is left unchanged.
     */
    private void setSARDARValue(String metaCommand) {
        String[] str = metaCommand.split("SAR");

        if (str.length > 1) {
            str = str[1].split("DAR");


            if (str.length > 1) {
                String[] strSAR = str[0].split(":");
                if (strSAR.length == 2) {
                    if (AppUtilities.isIntegerString(strSAR[0]) && AppUtilities.isIntegerString(strSAR[1])) {
                        SampleAspectRatio = new SerializablePoint(Integer.parseInt(strSAR[0].trim()), Integer.parseInt(strSAR[1].trim()));
                    }
                }

                strSAR = str[1].split(":");
                if (strSAR.length == 2) {
                    // The "]" is removed because DAR is the last item inside the bracket that
                    // closes the resolution part.
                    if (AppUtilities.isIntegerString(strSAR[0]) && AppUtilities.isIntegerString(strSAR[1].replace("]", ""))) {
                        DisplayAspectRatio = new SerializablePoint(Integer.parseInt(strSAR[0].trim()), Integer.parseInt(strSAR[1].replace("]", "").trim()));
                    }
                }
            }
        }
    }

    /**
     * Reads the number just before the first "kb/s". Example: "...Audio: aac, 44100 Hz, stereo,
     * fltp, 128 kb/s" is cut to the text before "kb/s", and its last comma part " 128 " becomes
     * 128.0. With fewer than two comma parts the field is left unchanged, and a non-numeric last
     * part makes parseFloat throw NumberFormatException.
     */
    public void setAudioBitrate(String metaCommand) {
        if (metaCommand.contains("kb/s")) {
            String[] arr = metaCommand.split("kb/s")[0].split(",");

            if (arr.length > 1) {
                AudioBitrate = Float.parseFloat(arr[arr.length - 1].trim());
            }
        }
    }

    public void setAudioCodec(String metaCommand) {

        String[] strStream = metaCommand.split("Audio:");

        if (strStream.length > 1) {
            // Example: "Stream #0:1(eng): " loses "Stream", is cut at "(" and loses "#", giving
            // "0:1" with its leading whitespace.
            String strStreamIndex = strStream[0].replace("Stream", "").split("\\(")[0].replace("#", "");
            // The trailing colon is dropped only when it is the very last character, which happens
            // when there is no language bracket and no space before the marker.
            if (strStreamIndex.endsWith(":"))
                AudioStreamIndex = strStreamIndex.substring(0, strStreamIndex.length() - 1);
            else
                AudioStreamIndex = strStreamIndex;


            // Unlike VideoCodec, AudioCodec keeps the whitespace that follows "Audio:", because
            // the first part is not trimmed.
            String[] strParts = strStream[1].split(",");
            AudioCodec = strParts[0];

            // Every part is tested, the codec part included. "stereo" is checked before "mono",
            // and a part ending in "Hz" such as "44100 Hz" becomes the sample rate.
            for (String strItem : strParts) {
                if (strItem.contains("stereo")) {
                    AudioChannel = "Stereo";
                } else if (strItem.contains("mono")) {
                    AudioChannel = "Mono";
                } else if (strItem.trim().endsWith("Hz")) {
                    AudioSampleRate = strItem.trim();
                }
            }


            // The language is the text between the first "(" and the next ")" before the marker,
            // such as "eng" from "#0:1(eng)".
            String[] strLang = (strStream[0].split("\\("));

            if (strLang.length > 1) {
                AudioLanguage = strLang[1].split("\\)")[0];
            }
        }
    }

    /**
     * This works like setAudioBitrate: the last comma part before the first "kb/s" on a video
     * stream line, such as " 1205 " from "..., 1205 kb/s, 30 fps", becomes 1205.0.
     */
    public void setVideoBitrate(String metaCommand) {
        if (metaCommand.contains("kb/s")) {

            String[] arr = metaCommand.split("kb/s")[0].split(",");

            if (arr.length > 1) {
                VideoBitrate = Float.parseFloat(arr[arr.length - 1].trim());
            }
        }
    }

    /**
     * Example: "Stream #0:0(und): Video: h264 (High), yuv420p(tv, bt709), 1920x1080 [SAR 1:1 DAR
     * 16:9], 30 fps" gives index "0:0", codec "h264 (High)" (trimmed) and language "und".
     * Splitting on commas breaks "yuv420p(tv, bt709)" apart, so the format is taken from the text
     * before "(".
     */
    public void setVideoCodecAndDecodedFormat(String metaCommand) {

        String[] strStream = metaCommand.split("Video:");

        if (strStream.length > 1) {
            String strStreamIndex = strStream[0].replace("Stream", "").split("\\(")[0].replace("#", "");
            if (strStreamIndex.endsWith(":"))
                VideoStreamIndex = strStreamIndex.substring(0, strStreamIndex.length() - 1);
            else
                VideoStreamIndex = strStreamIndex;


            String[] strParts = strStream[1].split(",");

            VideoCodec = strParts[0].trim();
            for (String strItem : strParts) {
                if (strItem.trim().startsWith("yuv")) {
                    // The part is cut at "(" but not trimmed, so the stored format keeps its
                    // leading space.
                    VideoDecodedFormat = strItem.split("\\(")[0];
                } else if (strItem.trim().endsWith("fps")) {
                    String strFrameRate = strItem.replace("fps", "").trim();

                    try {
                        VideoFrameRate = Float.parseFloat(strFrameRate);
                    } catch (Exception e) {
                        // unparsable frame rate leaves the previous value
                    }
                }
            }




            String[] strLang = (strStream[0].split("\\("));

            if (strLang.length > 1) {
                VideoLanguage = strLang[1].split("\\)")[0];
            }
        }
    }

    /**
     * Expects a line containing "Duration:", because the text after it is read without a length
     * check. Example: "Duration: 00:01:30.50, start: 0.000000, bitrate: 1205 kb/s" gives 0*3600 +
     * 1*60 + 30.5 = 90.5 seconds, 90500 ms and a total bitrate of 1205.
     */
    public void setVideoDuration(String metaCommand) {
        String[] strStream = metaCommand.split("Duration:");

        String[] strDuration = strStream[1].split(",")[0].trim().split(":");

        // A duration of "N/A" has no colons, so it splits into one part. VideoDuration then
        // becomes 0 while VideoDurationInMillis keeps its earlier value.
        if (strDuration.length > 1) {
            VideoDuration = Integer.valueOf(strDuration[0]) * 3600 + Integer.valueOf(strDuration[1]) * 60 + Float.valueOf(strDuration[2]);
            VideoDurationInMillis = (long)(VideoDuration* 1000);
        } else {
            VideoDuration = 0;
        }

        // The text after "bitrate" is ": 1205 kb/s", and its second ":" part " 1205 kb/s" is
        // handed to setTotalBitrate.
        strStream = metaCommand.split("bitrate");

        if (strStream.length > 1) {
            String strRes = strStream[1];

            if (strRes.split(":").length > 1) {
                setTotalBitrate(strRes.split(":")[1]);
            } else {
                TotalBitrate = 0;
            }
        }
    }

    /**
     * "N/A" leaves TotalBitrate unchanged. Otherwise "kb/s" is stripped and the rest must parse as
     * a float.
     */
    private void setTotalBitrate(String strRes) {
        if (!strRes.contains("N/A")) {
            TotalBitrate = Float.parseFloat(strRes.replace("kb/s", "").trim());
        }
    }

    /**
     * Each comma part with exactly one "x" is tested as "WIDTHxHEIGHT", and parts such as a hex
     * tag fail the integer checks. Example: " 1920x1080 [SAR 1:1 DAR 16:9]" splits at "[" into
     * resolution (1920,1080) and the bracket text, which is passed on for the ratios. A later
     * matching part overwrites an earlier one.
     */
    public void setVideoResolutionSARAndDAR(String metaCommand) {
        String[] strStream = metaCommand.split(",");

        for (String str : strStream) {
            if (str.split("x").length == 2) {
                String[] strRes = str.split("\\[");

                if (AppUtilities.isIntegerString(strRes[0].split("x")[0]) && AppUtilities.isIntegerString(strRes[0].split("x")[1])) {


                    VideoResolution = new SerializablePoint(Integer.parseInt(strRes[0].split("x")[0].trim()), Integer.parseInt(strRes[0].split("x")[1].trim()));

                    if (strRes.length > 1) {
                        if (strRes[1].contains("SAR")) {
                            setSARDARValue(strRes[1]);
                        }
                    }
                }
            } else {
                // This catches SAR/DAR text that sits in its own comma part, apart from the
                // resolution.
                if (str.contains("SAR") && str.contains("DAR")) {
                    setSARDARValue(str);
                }
            }
        }
    }

    /**
     * Expects "rotate" followed by a colon and an integer. Example: "rotate          : 90" leaves
     * "          : 90" after the split, and trimming plus colon removal gives 90.
     */
    public void setVideoRotation(String metaCommand) {
        String[] strStream = metaCommand.split("rotate");

        Rotation = Integer.parseInt(strStream[1].trim().replace(":", "").trim());
    }

    public void setVideoSize(float videoSize) {
        VideoSize = videoSize;
    }

    /**
     * Adds percent% of the bitrate. Example: VideoBitrate 1000 with percent -20 gives 1000 +
     * (-20000)/100 = 800.0, formatted through %s as "800.0k". It returns "" when no positive
     * bitrate has been parsed.
     */
    public String getVideoBitrate(int percent) {
        if (VideoBitrate > 0) {
            float value = VideoBitrate + (percent * VideoBitrate) / 100f;
            return String.format("%sk", value);
        } else
            return "";
    }

    /**
     * Matching is on the lower-cased codec, and the first branch that matches wins, so "h264" is
     * tested before "mpeg4". The svq3, mpeg2video and rv30 branches need the whole token to match,
     * so "mpeg2video (Main)" falls through and the raw codec is returned.
     */
    public String getVideoCodec() {
        if (VideoCodec != null && VideoCodec.length() > 0) {
            if (VideoCodec.toLowerCase().startsWith("wmv3")) {
                return "Windows Media Video 9 (WMV3)";
            } else if (VideoCodec.toLowerCase().startsWith("wmv2")) {
                return "Windows Media Video 8 (WMV2)";
            } else if (VideoCodec.toLowerCase().startsWith("wmv1")) {
                return "Windows Media Video 7 (WMV1)";
            } else if (VideoCodec.toLowerCase().contains("h264")) {
                return "H264 - MPEG-4 AVC(part 10) (avc1)";
            } else if (VideoCodec.toLowerCase().contains("mpeg4")) {

                // An mpeg4 codec string that mentions XVID gets its own label; every other mpeg4
                // string is shown as mp4v.
                if (VideoCodec.toLowerCase().contains("xvid")) {
                    return "MPEG-4 Video (XVID)";
                } else
                    return "MPEG-4 Video (mp4v)";
            } else if (VideoCodec.toLowerCase().contains("vp8")) {
                return "Google/On2's VP8 Video (VP80)";


            } else if (VideoCodec.toLowerCase().contains("theora")) {
                return "Xiph.org's Theora Video(theo)";


            } else if (VideoCodec.toLowerCase().contains("h263")) {
                return "H263 (h263)";
            } else if (VideoCodec.toLowerCase().contains("flv1")) {
                return "Flash Video (FLV1)";
            } else if (VideoCodec.toLowerCase().contains("mpeg1video")) {
                return "MPEG-1/2 Video (mpgv)";
            } else if (VideoCodec.toLowerCase().contains("mjpeg")) {
                return "Motion JPEG Codec";
            } else if (VideoCodec.toLowerCase().equals("svq3")) {
                return "SVQ-3 (Sorenson Video v3)(SVQ3)";
            } else if (VideoCodec.toLowerCase().equals("mpeg2video")) {
                return "MPEG-1/2 Video (mpgv)";
            } else if (VideoCodec.toLowerCase().equals("rv30")) {
                return "RealVideo 8 (3.0)(RV30)";
            } else {
                return VideoCodec;
            }

        } else {
            return "";
        }
    }

    /**
     * "yuv422" is compared case-sensitively and the other formats ignore case. Any other non-empty
     * value, "yuv420p" included, maps to "Planar 4:2:0 YUV".
     */
    public String getVideoDecodedFormat() {
        if (VideoDecodedFormat != null && VideoDecodedFormat.length() > 0) {


            if (VideoDecodedFormat.equals("yuv422")) {
                return "Packed 4:2:2 YUV";
            } else if (VideoDecodedFormat.equalsIgnoreCase("RGB24")) {
                return "Packed 8:8:8 RGB";
            } else if (VideoDecodedFormat.equalsIgnoreCase("BGR24")) {
                return "Packed 8:8:8 RGB";
            } else if (VideoDecodedFormat.equalsIgnoreCase("YUV422P")) {
                return "Planar 4:2:2 YUV";
            } else if (VideoDecodedFormat.equalsIgnoreCase("yuvj420p")) {
                return "Planar 4:2:0 YUV full scale";
            } else {
                return "Planar 4:2:0 YUV";
            }
        } else {
            return "";
        }
    }

    /**
     * Tokens are matched lower-cased in order, so a codec containing both "aac" and "mp3" is
     * labelled AAC. Unknown codecs are returned unchanged.
     */
    public String getAudioCodec() {

        if (AudioCodec == null || AudioCodec.length() == 0)
            return "";

        if (AudioCodec.toLowerCase().startsWith("wmav2")) {
            return "Windows Media Audio 2 (WMA2)";
        } else if (AudioCodec.toLowerCase().contains("aac")) {
            return "MPEG AAC Audio (mp4a)";
        } else if (AudioCodec.toLowerCase().contains("mp3")) {
            // Within the mp3 branch, a token containing ".mp3" gets the layer 1/2 label.
            if (AudioCodec.toLowerCase().contains(".mp3")) {
                return "MPEG Audio layer 1/2 (.mp3)";
            } else {
                return "MPEG Audio layer 3 (mp3)";
            }
        } else if (AudioCodec.toLowerCase().contains("vorbis")) {
            return "Vorbis Audio (vorb)";
        } else if (AudioCodec.toLowerCase().contains("amr_nb")) {
            String audioCodecLabel = "AMR narrow band";

            // Example: "amr_nb (samr)" becomes "AMR narrow band (samr)".
            if (AudioCodec.toLowerCase().contains("samr")) {
                audioCodecLabel += " (samr)";
            }

            return audioCodecLabel;
        } else if (AudioCodec.toLowerCase().contains("mp2")) {
            return "MPEG Audio layer 1/2 (mpga)";
        } else if (AudioCodec.toLowerCase().equals("qdm2")) {
            return "QDM2 Audio (QDM2)";
        } else if (AudioCodec.toLowerCase().equals("pcm_dvd")) {
            return "DVD LPCM Audio (lpcm)";
        } else if (AudioCodec.toLowerCase().equals("cook")) {
            return "Cook Audio(cook)";
        } else {
            return AudioCodec;
        }
    }

    /**
     * This trims AudioLanguage and writes it back into the field before matching. Both
     * three-letter and two-letter codes map to a name, for example "eng" or "en" to "English", and
     * an unlisted code is returned as it is.
     */
    public String getAudioLanguage() {
        if (AudioLanguage != null) {

            AudioLanguage = AudioLanguage.trim();

            if (AudioLanguage.equals("mul")) {
                return "Multiple";
            } else if (AudioLanguage.equals("und")) {
                return "Undetermined";
            } else if (AudioLanguage.equals("mis")) {
                return "Uncoded languages";
            } else if (AudioLanguage.equals("ang")) {
                return "Old English";
            } else if (AudioLanguage.equals("ben") || AudioLanguage.equals("bn")) {
                return "Bengali";
            } else if (AudioLanguage.equals("eng") || AudioLanguage.equals("en")) {
                return "English";
            } else if (AudioLanguage.equals("fas") || AudioLanguage.equals("fa")) {
                return "Persian";
            } else if (AudioLanguage.equals("fra") || AudioLanguage.equals("fr")) {
                return "French";
            } else if (AudioLanguage.equals("frm")) {
                return "Middle French";
            } else if (AudioLanguage.equals("deu") || AudioLanguage.equals("de")) {
                return "German";
            } else if (AudioLanguage.equals("spa") || AudioLanguage.equals("es")) {
                return "Spanish";
            } else if (AudioLanguage.equals("ara") || AudioLanguage.equals("ar")) {
                return "Arabic";
            } else if (AudioLanguage.equals("hye") || AudioLanguage.equals("hy")) {
                return "Armenian";
            } else if (AudioLanguage.equals("jpn") || AudioLanguage.equals("ja")) {
                return "Japanese";
            } else if (AudioLanguage.equals("por") || AudioLanguage.equals("pt")) {
                return "Portuguese";
            } else if (AudioLanguage.equals("ita") || AudioLanguage.equals("it")) {
                return "Italian";
            } else if (AudioLanguage.equals("kor") || AudioLanguage.equals("ko")) {
                return "Korian";
            } else if (AudioLanguage.equals("zho") || AudioLanguage.equals("zh")) {
                return "Chinese";
            } else if (AudioLanguage.equals("ind") || AudioLanguage.equals("id")) {
                return "Indonesian";
            } else if (AudioLanguage.equals("tur") || AudioLanguage.equals("tr")) {
                return "Turkish";
            } else {
                return AudioLanguage;
            }
        } else {
            return "";

        }
    }

    /**
     * Same mapping as getAudioLanguage, applied to VideoLanguage, and it also stores the trimmed
     * value back into the field.
     */
    public String getVideoLanguage() {
        if (VideoLanguage != null) {

            VideoLanguage = VideoLanguage.trim();

            if (VideoLanguage.equals("mul")) {
                return "Multiple";
            } else if (VideoLanguage.equals("und")) {
                return "Undetermined";
            } else if (VideoLanguage.equals("mis")) {
                return "Uncoded languages";
            } else if (VideoLanguage.equals("ang")) {
                return "Old English";
            } else if (VideoLanguage.equals("ben") || VideoLanguage.equals("bn")) {
                return "Bengali";
            } else if (VideoLanguage.equals("eng") || VideoLanguage.equals("en")) {
                return "English";
            } else if (VideoLanguage.equals("fas") || VideoLanguage.equals("fa")) {
                return "Persian";
            } else if (VideoLanguage.equals("fra") || VideoLanguage.equals("fr")) {
                return "French";
            } else if (VideoLanguage.equals("frm")) {
                return "Middle French";
            } else if (VideoLanguage.equals("deu") || VideoLanguage.equals("de")) {
                return "German";
            } else if (VideoLanguage.equals("spa") || VideoLanguage.equals("es")) {
                return "Spanish";
            } else if (VideoLanguage.equals("ara") || VideoLanguage.equals("ar")) {
                return "Arabic";
            } else if (VideoLanguage.equals("hye") || VideoLanguage.equals("hy")) {
                return "Armenian";
            } else if (VideoLanguage.equals("jpn") || VideoLanguage.equals("ja")) {
                return "Japanese";
            } else if (VideoLanguage.equals("por") || VideoLanguage.equals("pt")) {
                return "Portuguese";
            } else if (VideoLanguage.equals("ita") || VideoLanguage.equals("it")) {
                return "Italian";
            } else if (VideoLanguage.equals("kor") || VideoLanguage.equals("ko")) {
                return "Korian";
            } else if (VideoLanguage.equals("zho") || VideoLanguage.equals("zh")) {
                return "Chinese";
            } else if (VideoLanguage.equals("ind") || VideoLanguage.equals("id")) {
                return "Indonesian";
            } else if (VideoLanguage.equals("tur") || VideoLanguage.equals("tr")) {
                return "Turkish";
            } else {
                return VideoLanguage;
            }
        } else {
            return "";

        }
    }

    /**
     * Labels are joined with no separators. Null codecs and ratios print as "n/a", while other
     * null strings print as "null".
     */
    @Override
    public String toString() {
        return "TotalBitrate:" + TotalBitrate
                + "VideoBitrate:" + VideoBitrate
                + "AudioBitrate:" + AudioBitrate
                + "VideoDuration:" + VideoDuration
                + "Rotation:" + Rotation
                + "VideoCodec:" + (VideoCodec == null ? "n/a" : VideoCodec)
                + "VideoFrameRate:" + VideoFrameRate
                + "AudioChannel:" + AudioChannel
                + "AudioSampleRate:" + AudioSampleRate
                + "VideoDecodedFormat:" + VideoDecodedFormat
                + "AudioCodec:" + (AudioCodec == null ? "n/a" : AudioCodec)
                + "VideoResolution:" + (VideoResolution == null ? "n/a" : VideoResolution.x + "," + VideoResolution.y)
                + "SampleAspectRatio:" + (SampleAspectRatio == null ? "n/a" : SampleAspectRatio.x + "," + SampleAspectRatio.y)
                + "DisplayAspectRatio:" + (DisplayAspectRatio == null ? "n/a" : DisplayAspectRatio.x + "," + DisplayAspectRatio.y);

    }
}

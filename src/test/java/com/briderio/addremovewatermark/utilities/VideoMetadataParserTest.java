/*
 * Tests VideoMetadataParser.parseMetadata on real files in a temporary folder. A two-second 64x48
 * clip at 10 fps with MPEG-4 video, mono AAC audio and a set creation time must come back with
 * those values. An empty file must give a MediaMetaData with no resolution and zero duration.
 */
package com.briderio.addremovewatermark.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briderio.addremovewatermark.TestMediaStore;
import com.briderio.addremovewatermark.model.MediaMetaData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoMetadataParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsDurationSizeRateAndCodecsOfAVideo() throws Exception {
        // The lavfi sources give a generated picture and a sine tone, -shortest stops at the
        // shorter stream, and -ac 1 makes the audio single-channel, which the parser must report
        // as "Mono".
        File video = TestMediaStore.ffmpeg(new File(tmp.getRoot(), "clip.mp4"), "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "mpeg4", "-c:a", "aac", "-ac", "1", "-shortest",
                "-metadata", "creation_time=2020-01-02T03:04:05Z");

        MediaMetaData data = new VideoMetadataParser().parseMetadata(video.getPath());

        assertEquals(64, data.VideoResolution.x);
        assertEquals(48, data.VideoResolution.y);
        // The 100 ms tolerance accepts any duration from 1900 to 2100.
        assertEquals(2000, data.VideoDurationInMillis, 100);
        assertEquals(10f, data.VideoFrameRate, 0.01f);
        assertTrue(data.VideoCodec.startsWith("mpeg4"));
        assertFalse(data.isX264Codec());
        assertTrue(data.AudioCodec.trim().startsWith("aac"));
        assertEquals("Mono", data.AudioChannel);
        assertEquals(0, data.Rotation);
        // The 03:04:05Z creation time must come back with milliseconds added as ".000Z".
        assertEquals("2020-01-02T03:04:05.000Z", data.CreationTime);
    }

    @Test
    public void unreadableFileGivesEmptyData() throws Exception {
        // newFile creates an empty file; parsing it must not throw, since that would fail the
        // test, and must leave the fields at their defaults.
        MediaMetaData data = new VideoMetadataParser().parseMetadata(tmp.newFile("broken.mp4").getPath());

        assertNull(data.VideoResolution);
        assertEquals(0, data.VideoDurationInMillis);
    }
}

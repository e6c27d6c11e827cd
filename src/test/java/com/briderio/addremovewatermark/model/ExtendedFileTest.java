/*
 * Checks ExtendedFile's naming rules in a temporary folder. A unique output name gets the app
 * prefix once and a trailing counter raised past any file already there. Prefix handling keeps the
 * title, the parent folder and the extension apart.
 */
package com.briderio.addremovewatermark.model;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class ExtendedFileTest {
    /**
     * The prefix the class adds to output names, used here to build the expected results.
     */
    private static final String PREFIX = "com.briderio.addremovewatermark_";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String unique(String name) {
        // Wraps a path inside the temporary folder and asks for a free name in that same folder,
        // so the files already there decide the counter.
        return new ExtendedFile(new File(tmp.getRoot(), name).getPath()).getUniqueFileName(tmp.getRoot().getPath());
    }

    @Test
    public void uniqueNameWithoutNumberCountsFromOne() throws Exception {
        // With nothing on disk, a name without a trailing number gets 1 appended before the
        // extension.
        assertEquals(new File(tmp.getRoot(), PREFIX + "clip1.mp4").getPath(), unique("clip.mp4"));

        tmp.newFile(PREFIX + "clip1.mp4");
        assertEquals(new File(tmp.getRoot(), PREFIX + "clip2.mp4").getPath(), unique("clip.mp4"));
    }

    @Test
    public void uniqueNameCountsUpTrailingNumberKeepingOnePrefix() throws Exception {
        tmp.newFile(PREFIX + "clip13.mp4");

        // The input's trailing 12 is counted up. 13 is taken, so 14 is returned, and the prefix
        // the input already has is not added again.
        assertEquals(new File(tmp.getRoot(), PREFIX + "clip14.mp4").getPath(), unique(PREFIX + "clip12.mp4"));
        // A name without an extension still gets the counter at its end.
        assertEquals(new File(tmp.getRoot(), PREFIX + "notes1").getPath(), unique("notes"));
    }

    @Test
    public void prefixIsAddedOnceAndStrippedFromTheTitle() {
        ExtendedFile file = new ExtendedFile("/media/out/clip.mp4");
        file.addFileNamePrefix();
        // The second call changes nothing; the prefix appears only once.
        file.addFileNamePrefix();

        assertEquals(PREFIX + "clip.mp4", file.getFileName());
        // The title drops both the prefix and the extension.
        assertEquals("clip", file.getFilenameWithoutExtensionAndSuffix());
        assertEquals("out", file.getParentDirectory());
        file.changeFileExtension("png");
        assertEquals("/media/out/" + PREFIX + "clip.png", file.getFile().getPath());
    }
}

/*
 * Robolectric tests of PreferenceStore. A list of GalleryContentModel written with putList is
 * stored as the same text that ObjectCodec.encodeObject gives, made only of the letters a to p,
 * and getList decodes it back field by field. A key that was never written gives an empty list,
 * while stored empty text gives null. Long values round-trip through both PreferenceStore and
 * AppUtilities.
 */
package com.briderio.addremovewatermark.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briderio.addremovewatermark.model.GalleryContentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void listIsKeptAsCodecTextAndComesBack() throws Exception {
        GalleryContentModel model = new GalleryContentModel();
        model.ContentPath = "/media/clip.mp4";
        model.Width = 64;
        ArrayList<GalleryContentModel> list = new ArrayList<>();
        list.add(model);

        PreferenceStore.putList("recent", list);

        String stored = (String) PreferenceStore.getPreference("recent", "");
        assertTrue(stored.matches("[a-p]+"));
        assertEquals(stored, ObjectCodec.encodeObject(list));
        ArrayList back = PreferenceStore.getList("recent");
        assertEquals(1, back.size());
        assertEquals("/media/clip.mp4", ((GalleryContentModel) back.get(0)).ContentPath);
        assertEquals(64, ((GalleryContentModel) back.get(0)).Width);
    }

    @Test
    public void missingListIsEmptyAndEmptyTextIsNull() {
        // A missing key and a blank stored value differ: the first yields a list of size 0, the
        // second null.
        assertEquals(0, PreferenceStore.getList("never-stored").size());

        PreferenceStore.putPreference("blank", "");
        assertNull(PreferenceStore.getList("blank"));
    }

    @Test
    public void longValuesAreKept() {
        PreferenceStore.putPreference("stored", 5L);
        AppUtilities.putPreference("saved", 6L);

        // 5L is boxed here, so the check passes only if getPreference hands back a Long, not an
        // Integer or a String.
        assertEquals(5L, PreferenceStore.getPreference("stored", 0L));
        assertEquals(6L, AppUtilities.getPreference("saved", 0L));
    }
}

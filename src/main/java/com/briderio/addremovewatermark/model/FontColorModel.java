/*
 * One color choice in a list, held as a hex string, with a flag marking the selected entry.
 */
package com.briderio.addremovewatermark.model;

public class FontColorModel {
    public String ColorHexCode;
    public boolean Selected;

    public FontColorModel(String colorHexCode) {
        ColorHexCode = colorHexCode;
    }
}

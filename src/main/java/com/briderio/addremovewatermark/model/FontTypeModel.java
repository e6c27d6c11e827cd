/*
 * One font choice in a list, with a flag marking the selected entry.
 */
package com.briderio.addremovewatermark.model;

public class FontTypeModel {
    public String FontType;
    public boolean Selected;

    public FontTypeModel(String fontType) {
        FontType = fontType;
    }
}

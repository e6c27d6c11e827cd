/*
 * A Layer that adds a font and a text; the text starts as an empty string, so getText returns null
 * only after setText(null).
 */
package com.briderio.addremovewatermark.model;

public class TextLayer extends Layer {
    private Font font;
    private String text = "";

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

// Stand-in for android-gif-drawable's GifDrawableBuilder.
package pl.droidsonroids.gif;

public class GifDrawableBuilder extends GifDrawableInit<GifDrawableBuilder> {
    @Override
    protected GifDrawableBuilder self() {
        return this;
    }
}

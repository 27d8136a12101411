/*
 * Fixed banner dimensions in dips; each constant carries a width and height read through its
 * getters, e.g. Size728x90 gives 728 by 90.
 */
package galnofen.android.bannerad;

/** A banner's size in dips. */
public enum BannerSize {
    Size320x50(320, 50), Size728x90(728, 90);

    private final int width;
    private final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

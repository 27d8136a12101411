/*
 * An immutable pair of width and height, with area and aspect ratio derived from them.
 */
package galnofen.android.core.ui;

/** A width and height in pixels. */
public class Dimension {
    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getArea() {
        return width * height;
    }

    public double getAspectRatio() {
        // Width over height, e.g. 320x480 gives about 0.667; a zero height gives infinity or NaN,
        // not an exception.
        return (double) width / (double) height;
    }
}

package galnofen.android.core.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import galnofen.android.util.Logger;

public class DimensionComparator {

    private static final Logger log = new Logger(DimensionComparator.class);

    private ArrayList<Dimension> dimensions = new ArrayList<Dimension>();

    public DimensionComparator(ArrayList<Dimension> dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Picks the largest dimension that fits inside width x height, breaking ties on area by the
     * aspect ratio closest to width/height.
     */
    public Dimension getBestFitDimension(final int width, final int height) {
        Iterator<Dimension> iter = this.dimensions.iterator();

        // Extract Dimensions that will fit within the given width/height
        ArrayList<Dimension> dim = new ArrayList<Dimension>();
        while (iter.hasNext()) {
            try {
                Dimension dimension = iter.next();
                if (dimension.getWidth() <= width && dimension.getHeight() <= height) {
                    dim.add(dimension);
                }
            } catch (Exception e) {
                // A dimension that throws while being checked is skipped.
                log.d(e);
            }


        }

        // Sort by area so the largest Dimension is last
        Collections.sort(dim, new Comparator<Dimension>() {

            @Override
            public int compare(Dimension lhs, Dimension rhs) {
                return Double.compare(lhs.getArea(), rhs.getArea());
            }
        });

        // If no dimension fits, dim is empty and get(-1) throws IndexOutOfBoundsException.
        int area = dim.get(dim.size() - 1).getArea();
        ArrayList<Dimension> maxDims = new ArrayList<Dimension>();
        for (int i = 0; i < dim.size(); i++) {
            if (area == dim.get(i).getArea()) {
                maxDims.add(dim.get(i));
            }
        }

        // Only sort if more than one dimension shares the largest area
        if (maxDims.size() > 1) {

            // Example: 1280x720 gives 1.777…; between equal-area candidates with ratios 1.6 and
            // 2.0, 1.6 is chosen (0.18 away versus 0.22).
            final double ratio = (double) width / (double) height;

            // Still have multiple dimensions with the largest area
            // Select the dimension closest to the screen dimension
            Collections.sort(maxDims, new Comparator<Dimension>() {

                @Override
                public int compare(Dimension lhs, Dimension rhs) {
                    return Double.compare(Math.abs(ratio - lhs.getAspectRatio()),
                            Math.abs(ratio - rhs.getAspectRatio()));
                }
            });

            return maxDims.get(0);
        } else {
            return maxDims.get(0);
        }
    }
}

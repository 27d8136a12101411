/*
 * Builds a query by chaining calls. Each call adds its values to the ones already given, so
 * calling sections twice keeps both sets, and duplicates are kept.
 */
package galnofen.android.virtualstore;

import java.util.ArrayList;
import java.util.Arrays;

/** Packages by ids, by sections, or both. */
public class ProductPackageQuery {
    private final ArrayList<String> sections = new ArrayList<String>();
    private final ArrayList<String> packageIds = new ArrayList<String>();

    public ProductPackageQuery sections(String... sections) {
        this.sections.addAll(Arrays.asList(sections));
        return this;
    }

    public ProductPackageQuery packageIds(String... packageIds) {
        this.packageIds.addAll(Arrays.asList(packageIds));
        return this;
    }

    /**
     * Returns the live list, so whatever the caller adds to it becomes part of the query.
     */
    public ArrayList<String> getSections() {
        return sections;
    }

    public ArrayList<String> getPackageIds() {
        return packageIds;
    }
}

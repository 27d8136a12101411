/*
 * Callback that receives the result of a package query or a product query: either the list, or the
 * exception.
 */
package galnofen.android.virtualstore;

import java.util.ArrayList;

import galnofen.android.core.callback.GalnofenCallback;

public interface VirtualStoreCallback extends GalnofenCallback {
    void onProductPackagesQueryComplete(ArrayList<ProductPackage> packages);

    void onProductPackagesQueryFail(VirtualStoreException e);

    void onProductsQueryComplete(ArrayList<Product> products);

    void onProductsQueryFail(VirtualStoreException e);
}

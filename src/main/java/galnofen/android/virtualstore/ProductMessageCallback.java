/*
 * Callback that hands the app each product message as it is received.
 */
package galnofen.android.virtualstore;

import galnofen.android.core.callback.GalnofenCallback;

public interface ProductMessageCallback extends GalnofenCallback {
    void onProductMessageReceive(ProductMessage message);
}

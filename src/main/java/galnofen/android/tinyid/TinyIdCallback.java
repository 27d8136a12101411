/*
 * Callback with one method for creating a tiny id and one for finding it, each given the id and an
 * exception.
 */
package galnofen.android.tinyid;

import galnofen.android.core.callback.GalnofenCallback;

public interface TinyIdCallback extends GalnofenCallback {
    void onTinyIdCreate(String tinyId, TinyIdException e);

    void onTinyIdFind(String tinyId, TinyIdException e);
}

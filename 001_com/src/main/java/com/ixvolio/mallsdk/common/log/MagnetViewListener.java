package com.ixvolio.mallsdk.common.log;

/**
 * Callbacks from FloatingMagnetView; each receives the view that was removed or clicked.
 */
public interface MagnetViewListener {

    /**
     * A listener called when the MagnetView is removed.
     * @param magnetView the view of being removed.
     */
    void onRemove(FloatingMagnetView magnetView);

    /**
     * A listener called when the MagnetView is clicked.
     * @param magnetView the view of being clicked.
     */
    void onClick(FloatingMagnetView magnetView);
}

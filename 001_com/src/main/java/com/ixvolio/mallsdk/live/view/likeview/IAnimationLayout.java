/*
 * Contract for a layout that is handed like-image ids, one at a time or in batches, and a favor
 * action.
 */
package com.ixvolio.mallsdk.live.view.likeview;

import java.util.List;

public interface IAnimationLayout {
    void addLikeImage(int imageId);

    void addLikeImages(Integer... imagesId);

    void addLikeImages(List<Integer> imagesId);

    void addFavor();
}

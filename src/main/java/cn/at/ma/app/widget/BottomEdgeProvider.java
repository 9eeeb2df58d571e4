/*
 * Supplies the image's current bottom edge as the pivot y for clip scaling.
 */
package cn.at.ma.app.widget;

public final class BottomEdgeProvider implements EdgeProvider {
    final PhotoView photoView;

    public BottomEdgeProvider(PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public final float getEdge() {
        return photoView.imgRect.bottom;
    }
}

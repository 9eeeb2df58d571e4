/*
 * Supplies the image's current top edge as the pivot y for clip scaling.
 */
package cn.at.ma.app.widget;

public final class TopEdgeProvider implements EdgeProvider {
    final PhotoView photoView;

    public TopEdgeProvider(PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public final float getEdge() {
        return photoView.imgRect.top;
    }
}

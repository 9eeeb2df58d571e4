/*
 * Yields one y coordinate that FlingRunnable uses as its clip-scaling pivot.
 */
package cn.at.ma.app.widget;

public interface EdgeProvider {
    float getEdge();
}

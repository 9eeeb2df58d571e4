/*
 * Type with no members; implementing it adds no methods at all.
 */
package cn.at.ma.app.widget;

public interface PhotoMarker {

}

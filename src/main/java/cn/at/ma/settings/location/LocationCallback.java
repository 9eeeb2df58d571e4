/*
 * Listener that LocationHelper runs once, through onUpdate, each time it is registered and
 * location data is ready.
 */
package cn.at.ma.settings.location;

public interface LocationCallback
{
    public abstract void onUpdate();
}

/*
 * Contract for a location source that is set up, drawn as a polyline and torn down.
 */
package cn.garrotro.brisavan.sport.map.eume;

public interface ILocation<T> {
    public void init(boolean needGps);
    public void onDestroy();
    public void initPolyline();
}

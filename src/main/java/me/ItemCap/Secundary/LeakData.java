/*
 * Pairs an area string with a timestamp, both set once.
 */
package me.ItemCap.Secundary;

public class LeakData {
    public final String coords;
    public final long timestamp;

    public LeakData(String coords, long timestamp) {
        this.coords = coords;
        this.timestamp = timestamp;
    }
}

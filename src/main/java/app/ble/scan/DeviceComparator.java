/*
 * Orders device records by averageRssi from high to low, so the strongest signal sorts first; for
 * example -55 comes before -70.
 */
package app.ble.scan;

import java.util.Comparator;

public final class DeviceComparator implements Comparator<DeviceRecord> {
    @Override
    public int compare(DeviceRecord lhs, DeviceRecord rhs) {
        return Double.compare(rhs.averageRssi, lhs.averageRssi);
    }
}

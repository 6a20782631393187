package ak.im.module;

/**
 * A Bluetooth (AB) key found by a scan: its address and signal strength (dBm); lists sort by signal, strongest first.
 */
public class ABKey implements Comparable<ABKey> {

    private String path;
    private int rssi;

    public ABKey(String path, int rssi) {
        this.path = path;
        this.rssi = rssi;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Stronger signal first.
     */
    @Override
    public int compareTo(ABKey o) {
        return Integer.compare(o.rssi, rssi);
    }
}

package ak.im.module;

/**
 * A security key the user holds: its serial number, its type ("akey.sw" software key, "akey.bt"
 * Bluetooth key, "akey.usb" USB key) and whether it is the one in use.
 */
public class AKey {

    private String serialNumber;
    private String type;
    private boolean working;

    public AKey(String serialNumber, String type) {
        this.serialNumber = serialNumber;
        this.type = type;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }
}

/*
 * Groups the four values of a user's CA certificate. The constructor sets them together, and
 * setters can change them one by one.
 */
package ak.im.module;

/**
 * The user's CA certificate data: common name, phone, id number and PIN.
 */
public class CAData {

    private String name;
    private String phone;
    private String id;
    private String pin;

    /**
     * Stores each argument as given, with no null or format checks.
     */
    public CAData(String name, String phone, String id, String pin) {
        this.name = name;
        this.phone = phone;
        this.id = id;
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}

package ak.im.module;

/**
 * The load state of one department in the address book tree: 0 not loaded (load on click), 1
 * loading, 2 loaded.
 */
public class AddressLoadStatus {

    private String id;
    private int level;
    private int status;

    public AddressLoadStatus(String id, int level, int status) {
        this.id = id;
        this.level = level;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

package ak.im.module;

/**
 * One department the user belongs to, with the user's duty in it.
 */
public class OrgDepBean {

    private String id;
    private String duty;

    public OrgDepBean(String id, String duty) {
        this.id = id;
        this.duty = duty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }
}

package ak.im.module;

/**
 * One desktop (or other) session of my account that is online: device name, app version, IP,
 * XMPP resource and last login time (milliseconds, as text).
 */
public class OnlineSession {

    private String devicename;
    private String appversion;
    private String ip;
    private String resource;
    private String lastlogintime;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }
}

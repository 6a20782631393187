package ak.im.module;

/**
 * A web page's cookie saved for the user who opened it (stored as JSON with Gson).
 */
public class CookieData {

    private String url;
    private String cookie;
    private String name;

    public CookieData(String url, String cookie, String name) {
        this.url = url;
        this.cookie = cookie;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getcookie() {
        return cookie;
    }

    public String getName() {
        return name;
    }
}

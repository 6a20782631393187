package ak.im.module;

/**
 * A downloadable language pack from the remote configuration ("lng_patch"): the language code,
 * the resource file URL (and an optional OEM one) and the hash that tells whether it changed.
 */
public class LanResourceData {

    private String lng_code;
    private String lng_resource;
    private String lng_resource_oem;
    private String hash;
    private String lng_nativename;

    public String getLng_code() {
        return lng_code;
    }

    public void setLng_code(String lng_code) {
        this.lng_code = lng_code;
    }

    public String getLng_resource() {
        return lng_resource;
    }

    public void setLng_resource(String lng_resource) {
        this.lng_resource = lng_resource;
    }

    public String getLng_resource_oem() {
        return lng_resource_oem;
    }

    public void setLng_resource_oem(String lng_resource_oem) {
        this.lng_resource_oem = lng_resource_oem;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getLng_nativename() {
        return lng_nativename;
    }

    public void setLng_nativename(String lng_nativename) {
        this.lng_nativename = lng_nativename;
    }

    @Override
    public String toString() {
        return "LanResourceData{lng_code=" + lng_code + ", lng_resource=" + lng_resource + ", lng_resource_oem="
                + lng_resource_oem + ", hash=" + hash + "}";
    }
}

// Stand-in for the PKI client's current-key record (cn.com.talvevo.android.ida.util.pki.cipher.param.
// LoginKeyInfo), a vendor class no registry serves: which key store mode was found usable, and
// with which password, for the process.
package cn.com.talvevo.android.ida.util.pki.cipher.param;

import java.util.List;

public class LoginKeyInfo {

    private static LoginKeyInfo instance = new LoginKeyInfo();

    private String mode;
    private String password;
    private boolean initStatus;

    public static synchronized LoginKeyInfo getInstance() {
        return instance;
    }

    /** Forgets the current key. */
    public static synchronized void remove() {
        instance = new LoginKeyInfo();
    }

    public boolean hasKey() {
        return mode != null;
    }

    /** Whether the current mode is among the modes asked for, with the password given for it. */
    public boolean hasMatchKey(List<String> keyStoreModes, List<String> passwords) {
        int index = keyStoreModes.indexOf(mode);
        if (index < 0) {
            return false;
        }
        return password == null || (passwords != null && index < passwords.size()
                && password.equals(passwords.get(index)));
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isInitStatus() {
        return initStatus;
    }

    public void setInitStatus(boolean initStatus) {
        this.initStatus = initStatus;
    }
}

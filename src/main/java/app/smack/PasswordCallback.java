/*
 * Authentication callback that shows a required prompt with an echo flag. It holds the password a
 * handler supplies as a private char array, copied on the way in and on the way out.
 */
package app.smack;

import javax.security.auth.callback.Callback;

import java.io.Serializable;
import java.util.Arrays;

public class PasswordCallback implements Callback, Serializable {
    private static final long serialVersionUID = 2267422647454909926L;
    /**
     * @serial
     */
    boolean echoOn;
    /**
     * @serial
     */
    private String prompt;
    /**
     * @serial
     */
    private char[] password;

    public PasswordCallback(final String prompt, final boolean echoOn) {
        this.setPrompt(prompt);
        this.echoOn = echoOn;
    }

    private void setPrompt(final String prompt) throws IllegalArgumentException {
        if (prompt == null || prompt.length() == 0) {
            throw new IllegalArgumentException("auth.14");
        }
        this.prompt = prompt;
    }

    /**
     * Overwrites the stored characters with zeros but keeps the array. After this, getPassword
     * returns a zero-filled copy of the same length, not null.
     */
    public void clearPassword() {
        if (this.password != null) {
            Arrays.fill(this.password, '\0');
        }
    }

    /**
     * Returns a fresh copy, so changes made by callers never reach the stored password. Clearing
     * that copy is up to the caller.
     */
    public char[] getPassword() {
        if (this.password != null) {
            final char[] array = new char[this.password.length];
            System.arraycopy(this.password, 0, array, 0, array.length);
            return array;
        }
        return null;
    }

    public String getPrompt() {
        return this.prompt;
    }

    public boolean isEchoOn() {
        return this.echoOn;
    }

    public void setPassword(final char[] password) {
        if (password == null) {
            this.password = password;
        } else {
            // Copies into a new array, so later changes to the caller's array do not reach this
            // object. Passing null drops the stored reference.
            System.arraycopy(password, 0, this.password = new char[password.length], 0, this.password.length);
        }
    }
}

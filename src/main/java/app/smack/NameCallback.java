/*
 * Authentication callback that shows a required prompt, can offer a default name, and stores the
 * name a handler supplies.
 */
package app.smack;

import javax.security.auth.callback.Callback;

import java.io.Serializable;

public class NameCallback implements Callback, Serializable {
    private static final long serialVersionUID = 3770938795909392253L;
    /**
     * @serial
     */
    private String prompt;
    /**
     * @serial
     */
    private String name;
    /**
     * @serial
     */
    private String defaultName;

    public NameCallback(final String prompt) {
        this.setPrompt(prompt);
    }

    /**
     * A default, when given, must be non-empty. The one-argument constructor leaves it null.
     */
    private void setDefaultName(final String defaultName) {
        if (defaultName == null || defaultName.length() == 0) {
            throw new IllegalArgumentException("auth.1E");
        }
        this.defaultName = defaultName;
    }

    private void setPrompt(final String prompt) {
        // Null or empty prompts are rejected, so both constructors end with a non-empty prompt.
        if (prompt == null || prompt.length() == 0) {
            throw new IllegalArgumentException("auth.14");
        }
        this.prompt = prompt;
    }

    public String getDefaultName() {
        return this.defaultName;
    }

    public String getName() {
        return this.name;
    }

    public String getPrompt() {
        return this.prompt;
    }

    /**
     * No check here: a handler may set a null or empty name.
     */
    public void setName(final String name) {
        this.name = name;
    }

    public NameCallback(final String prompt, final String defaultName) {
        this.setPrompt(prompt);
        this.setDefaultName(defaultName);
    }
}

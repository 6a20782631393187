/*
 * Authentication callback that shows a required prompt, can offer a default text, and stores the
 * text a handler enters.
 */
package app.smack;

import javax.security.auth.callback.Callback;

import java.io.Serializable;

public class TextInputCallback implements Callback, Serializable {
    private static final long serialVersionUID = -8064222478852811804L;
    /**
     * @serial
     */
    private String prompt;
    /**
     * @serial
     */
    private String defaultText;
    /**
     * @serial
     */
    private String text;

    public TextInputCallback(final String prompt) {
        this.setPrompt(prompt);
    }

    /**
     * A default, when given, must be non-empty. The one-argument constructor leaves it null.
     */
    private void setDefaultText(final String defaultText) {
        if (defaultText == null || defaultText.length() == 0) {
            throw new IllegalArgumentException("auth.15");
        }
        this.defaultText = defaultText;
    }

    private void setPrompt(final String prompt) {
        // Rejects null or empty prompts, so both constructors end with a non-empty prompt.
        if (prompt == null || prompt.length() == 0) {
            throw new IllegalArgumentException("auth.14");
        }
        this.prompt = prompt;
    }

    public String getDefaultText() {
        return this.defaultText;
    }

    public String getPrompt() {
        return this.prompt;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Unchecked: null or empty text is accepted.
     */
    public void setText(final String text) {
        this.text = text;
    }

    public TextInputCallback(final String prompt, final String defaultText) {
        this.setPrompt(prompt);
        this.setDefaultText(defaultText);
    }
}

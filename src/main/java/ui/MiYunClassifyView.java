package ui;

import ak.im.module.ChatMessage;

import java.util.List;

/**
 * The chat screen as MiYunClassifyPresenter talks to it: its loading indicator and the folder tool
 * for the chosen messages.
 */
public interface MiYunClassifyView {
    void showLoading(boolean show);

    /** Shows (with the messages to file) or hides (messages null) the folder tool. */
    void showToolView(boolean show, List<ChatMessage> messages);
}

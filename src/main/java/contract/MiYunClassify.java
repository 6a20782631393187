package contract;

import ak.im.module.ChatMessage;

import java.util.List;

/**
 * The MiYun (secret cloud) folder presenter of a chat screen (MiYunClassifyPresenter): loads the
 * folders and files messages into them.
 */
public interface MiYunClassify {
    /** Loads the folders for this message and then shows the folder tool. */
    void queryMiyunClassify(ChatMessage msg);

    /** Loads the folders for these messages and then shows the folder tool. */
    void queryMiyunClassify(List<ChatMessage> messages);

    void moveItemToClassify(long classifyID, ChatMessage msg);

    void moveItemsToClassify(long classifyID, List<ChatMessage> msgList);

    /** Stops the folder query still running. */
    void destory();
}

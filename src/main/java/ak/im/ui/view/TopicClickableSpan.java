/*
 * Makes a topic link in text open the chat for that topic when tapped, and draws the link without
 * an underline.
 */
package ak.im.ui.view;

import ak.im.module.AKTopic;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TopicClickableSpan extends ClickableSpan {
    private TopicClickListener clickListener;
    private AKTopic topic;
    private String chatKey;

    public interface TopicClickListener {
        void handleTopicClick(AKTopic topic);
    }

    public TopicClickableSpan(AKTopic topic, IBaseActivity activity , String chatKey){
        this.topic=topic;
        this.chatKey = chatKey;
        // openChat takes its target from the span's own topic and chatKey; the captured activity
        // supplies the context the chat is started from.
        clickListener = t -> {
            openChat(activity,t);
        };
    }

    private void openChat(IBaseActivity activity, AKTopic topic) {
        AkeyChatUtils.startChatActivity(activity.getActivity(),this.topic.with,null,chatKey,this.topic,null);
    }

    @Override public void onClick(View widget)
    {
        if (clickListener != null)
        {
            clickListener.handleTopicClick(topic);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the text keeps its normal colour as well as losing the
        // underline.
        ds.setUnderlineText(false);
    }
}

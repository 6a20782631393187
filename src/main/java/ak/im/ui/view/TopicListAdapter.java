/*
 * Shows topics as a vertical list of single text rows, each tagged with its AKTopic and wired to
 * one shared click listener. refreshTopics swaps the contents and redraws.
 */
package ak.im.ui.view;

import ak.im.module.AKTopic;
import ak.im.utils.AkeyChatUtils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicViewHolder>
{
  private LayoutInflater inflater;
  private ArrayList<AKTopic> topics;
  private View.OnClickListener clickListener;

  public TopicListAdapter(Context context, ArrayList<AKTopic> topics)
  {

    // The caller's list is kept by reference, so a later refreshTopics clears and refills that
    // same list and the caller sees the change.
    this.topics = topics;
    inflater = LayoutInflater.from(context);
  }

  @Override public int getItemCount()
  {
    return topics == null ? 0 : topics.size();
  }

  /**
   * With no list held yet, a copy of topics is taken. Otherwise the held list's contents are
   * replaced in place. Either way the view is redrawn.
   */
  public void refreshTopics(ArrayList<AKTopic> topics){
    // The list is null only when the adapter was built with a null list, which getItemCount
    // reports as empty.
    if(this.topics == null)
      this.topics = new ArrayList<>(topics);
    else{
      this.topics.clear();
      this.topics.addAll(topics);
    }
    this.notifyDataSetChanged();
  }

  public void setClickListener(View.OnClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  @Override public void onBindViewHolder(@NonNull TopicViewHolder topicViewHolder, int i)
  {
    AKTopic topic = topics.get(i);
    topicViewHolder.topicView.setText(topic.topic);
    topicViewHolder.topicView.setOnClickListener(clickListener);
    // The tag lets the shared listener know which topic was tapped.
    topicViewHolder.topicView.setTag(topic);
    topicViewHolder.topicView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
  }

  @NonNull @Override
  public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
  {
    return new TopicViewHolder(inflater.inflate(R.layout.text_item, viewGroup, false));
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  protected static class TopicViewHolder extends RecyclerView.ViewHolder
  {
    TextView topicView;

    /**
     * Styling is applied once per holder: the text view is stretched to full width, colored with
     * topic_color and sized 16 sp. That leaves onBindViewHolder to set only text, gravity and the
     * listener.
     */
    private TopicViewHolder(@NonNull View itemView)
    {
      super(itemView);
      topicView = (TextView) itemView.findViewById(R.id.tv_op_item);
      ViewGroup.LayoutParams layoutParams = topicView.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      topicView.setLayoutParams(layoutParams);
      AkeyChatUtils.setTextColor(topicView,R.color.topic_color);
      topicView.setTextSize(16);
    }
  }
}

/*
 * Shows sent broadcast messages in a RecyclerView, one row per message plus timestamp header rows,
 * and handles taps, long presses, deletion and voice playback for them. getItemViewType picks a
 * row kind from the message's destroy mode first and its class second. onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder fills it and tags its views with the message, so the
 * two shared listeners can find the message from the clicked view. Long presses open a one-item
 * delete dialog whose result removes the row and tidies the neighbouring timestamp header. All
 * voice rows share one MediaPlayer, and which row is playing is kept only in each message's
 * playing flag.
 */
package ak.im.ui.view;

import ak.im.module.Attachment;
import ak.im.module.BroadcastAudioMessage;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastCardMessage;
import ak.im.module.BroadcastFileMessage;
import ak.im.module.BroadcastImageMessage;
import ak.im.module.BroadcastTimestampMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.BroadcastVideoMessage;
import ak.im.module.ChatMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BroadcastMessageActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils2;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppContextHolder;
import carrot.chat.com.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the row list. Each change to that list is followed by a notify call, so
 * the RecyclerView stays in step with it.
 */
public class BroadcastMessageAdapter extends RecyclerView.Adapter<BroadcastMessageAdapter.BaseViewHolder>{
    private String logTag = "BroadcastMessageAdapter";
    /**
     * Rows in display order, mixing real messages with BroadcastTimestampMessage headers. Indexes
     * into this list are the adapter positions used by every notify call.
     */
    private ArrayList<BroadcastBaseMessage> messages;
    private Context context;
    /**
     * The long-press menu last shown, if any. It is kept so a new long press, a cancel or destroy
     * can close it first.
     */
    private AKeyDialog longPressDialog;
    /**
     * Created lazily by startAudio and reused for every voice row, so only one clip plays at a
     * time. It is released in destroy.
     */
    protected MediaPlayer mediaPlayer;

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter until refreshData is called.
     */
    public BroadcastMessageAdapter(Context ctx, List<BroadcastBaseMessage> list){
        this.context = ctx;
        messages = new ArrayList<BroadcastBaseMessage>();
        messages.addAll(list);
    }

    /**
     * Tear-down for the hosting screen. dismissDialog also stops any playing clip and clears that
     * row's flag, and this has to happen while mediaPlayer still exists. The player is then
     * released and set to null, so a later startAudio builds a fresh one.
     */
    public void destroy(){
        dismissDialog();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Matches by identity, not by equals or id, so only the exact object held in the list is
     * found. Returns -1 for null or for an object that is not in the list.
     */
    public int getIndex(BroadcastBaseMessage msg) {
        if (msg == null) {
            Log.w(logTag,"empty msg");
            return -1;
        }
        int i =0;
        for (BroadcastBaseMessage cm : messages) {
            if (cm == msg) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Closes any open long-press menu and stops playback. When nothing is playing, stopAudio gets
     * null and still clears the keep-screen-on flag.
     */
    private void dismissDialog(){
        if(longPressDialog!=null)
            longPressDialog.dismiss();
        stopAudio(getPlayingAudioMessage());
    }

    /**
     * Long-press handler shared by all rows. Closing the previous dialog first means at most one
     * menu is open. It returns true even for untagged views, so the long press is always consumed
     * and the row's click listener does not fire after it.
     */
    private boolean onItemLongClick(View view) {
        Object objTag = view.getTag();
        if (objTag instanceof BroadcastBaseMessage) {
            final BroadcastBaseMessage msg = (BroadcastBaseMessage) objTag;
            ListView lv = new ListView(context);
            dismissDialog();
            longPressDialog = new AKeyDialog(context)
                    .setContentView(lv)
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton(ResourceUtils.getString(context, R.string.cancel), v -> onCancelClick(v));
            // The menu has a single entry with op type 6, which onDeleteItemClick treats as
            // delete.
            ArrayList<MsgLongClickMenuItem> list = new ArrayList<>(1);
            list.add(new MsgLongClickMenuItem(6 , StringResUtils.getStrByResId(R.string.delete)));
            lv.setAdapter(new MsgLongClickMenuAdapter(context, list));
            longPressDialog.setContentView(lv);
            // The message is captured here, so the menu click knows which row to delete.
            lv.setOnItemClickListener((parent,itemView,position,rowId)->onDeleteItemClick(msg,parent,itemView,position,rowId));
            longPressDialog.show();
        } else {
            Log.w(logTag, "unknown -long-object type ignore");
        }
        return true;
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    /**
     * Asks MessageManager to delete the stored broadcast on an io thread, then removes the row on
     * the main thread and repairs the timestamp header around the gap. needDeleteIndex is read
     * before notifySpecificIdChanged removes the row, but allSize is read after it. So
     * needDeleteIndex == allSize means the deleted row was the last one.
     */
    private void onDeleteItemClick(BroadcastBaseMessage bmsg, AdapterView<?> parent, View view, int position, long id) {
        // The clicked menu row's tag is cast straight to MsgLongClickMenuItem, so the menu adapter
        // has to tag its rows with their items.
        MsgLongClickMenuItem mcmi = (MsgLongClickMenuItem) view.getTag();
        // 6 is the delete menu item
        if (mcmi.getmOpType() == 6) {
                MessageManager.getInstance().deleteBroadcastMessage(bmsg.getId())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver<Integer>() {
                            @Override
                            public void onComplete() {
                                // The dialog is closed both on completion and on error, whatever
                                // the delete returned.
                                dismissDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissDialog();
                            }

                            @Override
                            public void onNext(Integer integer) {
                                // Only a positive result changes the list; any other value is just
                                // logged.
                                if(integer>0) {
                                    int needDeleteIndex =  getIndex(bmsg);
                                    notifySpecificIdChanged(bmsg.getId());
                                    int allSize = messages.size();
                                    // The deleted row was the last one. If the row now at the end
                                    // is a timestamp header, it heads nothing and is removed too.
                                    // Example: in [T, A, T, B], delete B at index 3. The size
                                    // becomes 3, 3 == 3, and the T now at index 2 is removed.
                                    if(needDeleteIndex == allSize && allSize>1){

                                        BroadcastBaseMessage lastMsg = messages.get(allSize-1);
                                        if(lastMsg instanceof BroadcastTimestampMessage) {
                                            messages.remove(allSize - 1);
                                            notifyItemRemoved(allSize - 1);
                                        }
                                    }else if(needDeleteIndex ==1){
                                        if(allSize == 1) {
                                            messages.remove(0);
                                            notifyDataSetChanged();
                                            ((BroadcastMessageActivity)context).notifyEmpty();
                                        } else {
                                            // Whatever moved into slot 1 decides. Another header
                                            // makes the first header redundant, so the first one
                                            // is removed. A message makes the first header take
                                            // that message's time. Example: in [T, A, B], delete
                                            // A, and T then shows B's timestamp.
                                            BroadcastBaseMessage firstMsg = messages.get(0);
                                            BroadcastBaseMessage delNextMsg = messages.get(needDeleteIndex);
                                            if(delNextMsg instanceof BroadcastTimestampMessage) {
                                                messages.remove(0);
                                                notifyItemRemoved(0);
                                            }else {
                                                firstMsg.setTimestamp(delNextMsg.getTimestamp());
                                                notifyItemChanged(0);
                                            }
                                        }
                                    }else if(needDeleteIndex != -1){
                                        // General case: compare the row before the gap with the
                                        // row that moved into it. If both are headers, the earlier
                                        // one is dropped. If a header is followed by a message,
                                        // the header takes that message's time. Otherwise nothing
                                        // is changed.
                                        BroadcastBaseMessage maybeTime = messages.get(needDeleteIndex-1);
                                        BroadcastBaseMessage isMsg = messages.get(needDeleteIndex);
                                        if(maybeTime instanceof BroadcastTimestampMessage && isMsg instanceof BroadcastTimestampMessage) {
                                            messages.remove(needDeleteIndex-1);
                                            notifyItemRemoved(needDeleteIndex-1);
                                        }else if(maybeTime instanceof BroadcastTimestampMessage &&  !(isMsg instanceof BroadcastTimestampMessage)) {
                                            maybeTime.setTimestamp(isMsg.getTimestamp());
                                            notifyItemChanged(needDeleteIndex-1);
                                        }
                                    }else{
                                        Log.w(logTag, "illegal index:" + needDeleteIndex);
                                    }
                                } else {
                                    Log.w(logTag, "what ghost");
                                }
                            }
                        });
        }
    }

    /**
     * Static helper so the notice's button can dismiss the dialog it belongs to.
     */
    private static void dismissOnClick(AKeyDialog d, View v) {
        d.dismiss();
    }

    /**
     * Tap handler shared by every tagged view. The message comes from the view's tag and the
     * action from the view's id, so taps on different parts of one row open different things.
     * Views without a message tag are logged and ignored.
     */
    private void onItemClick(View view) {
        Object objTag = view.getTag();
        if (objTag instanceof BroadcastBaseMessage) {
            final BroadcastBaseMessage baseMessage = (BroadcastBaseMessage) objTag;
            int viewId =  view.getId();
            // Starts a new broadcast to the same recipients, keeping only those that are still a
            // friend or an existing group. In offline-server mode a notice is shown instead. If no
            // recipient is left, nothing happens.
            if(viewId==R.id.tv_new_broadcast){
                if(checkServerOffline())
                    return;
                ArrayList<String> tmpSendTos = new ArrayList<>();
                ArrayList<String> oldSendTos = baseMessage.getSendTargets();
                if(oldSendTos!=null){
                    for(String oldSendTo :oldSendTos){
                        Log.debug(logTag,"send to " + oldSendTo);
                        if(UserManager.getInstance().isMyFriend(oldSendTo)||GroupManager.getInstance().groupExists(oldSendTo)){
                            tmpSendTos.add(oldSendTo);
                        }
                    }
                }
                if(tmpSendTos.size()==0) {
                    Log.debug(logTag,"send to size is 0");
                    return;
                }
                Log.i(logTag, "click new broadcast");
                AkeyChatUtils.startNewBroadcastActivity((Activity) context, tmpSendTos);
            }else if(viewId == R.id.ll_file_view) {
                if (baseMessage instanceof BroadcastFileMessage) {
                    String filePath = ((BroadcastFileMessage) baseMessage).getSrcPath();
                    AkeyChatUtils.openFile((Activity) context, filePath);
                }
            }else if(viewId == R.id.ll_card_view) {
                if (baseMessage instanceof BroadcastCardMessage) {
                    BroadcastCardMessage bcm = (BroadcastCardMessage) baseMessage;
                    // Card type "single" opens the user's info page, using a jid built from the
                    // card name. "group" opens group info or a group preview by that name. Any
                    // other card type does nothing.
                    if("single".equals(bcm.getCardType())){
                        AkeyChatUtils.startUserInfoActivity((Activity) context, StringResUtils.getJidByName(bcm.getName()));
                    }else if("group".equals(bcm.getCardType())){
                        AkeyChatUtils.startGroupInfoOrGroupPreviewActivity((Activity) context, bcm.getName());
                    }
                }
            } else if(viewId == R.id.iv_broadcast_content){
                if(baseMessage instanceof BroadcastImageMessage){
                    String filePath = ((BroadcastImageMessage) baseMessage).getSrcPath();
                    AkeyChatUtils.startImageActivityOpenFile((Activity) context, filePath);
                }else if(baseMessage instanceof BroadcastVideoMessage) {
                    Attachment att = new Attachment();
                    att.setSrcUri(((BroadcastVideoMessage) baseMessage).getSrcPath());
                    ChatMessage message = new ChatMessage();
                    message.setAttachment(att);
                    message.setUniqueId(StringResUtils.genMessageUniqueId());
                    AkeyChatUtils.startVideoPreviewActivity((Activity)context,message);
                }
            } else if(viewId == R.id.tv_broadcast_content){
                if (baseMessage instanceof BroadcastFileMessage) {
                    String filePath = ((BroadcastFileMessage) baseMessage).getSrcPath();
                    AkeyChatUtils.openFile((Activity) context, filePath);
                }else{
                    ChatMessage message = new ChatMessage();
                    message.setUniqueId(StringResUtils.genMessageUniqueId());
                    message.setChatType("single");
                    message.setDir("send_message");
                    message.setDestroy("burn_after_read");
                    message.setType(baseMessage.getContentType());
                    Attachment att = new Attachment();
                    if(baseMessage instanceof BroadcastAudioMessage) {
                        BroadcastAudioMessage audioMessage = (BroadcastAudioMessage) baseMessage;
                        att.setSrcUri(audioMessage.getSrcPath());
                        att.setAudioLength(audioMessage.getTimeLen());
                    }else if(baseMessage instanceof BroadcastImageMessage){
                        att.setSrcUri(((BroadcastImageMessage)baseMessage).getSrcPath());
                        // A non-empty no-shot type marks the attachment as anti-shot; the effect
                        // value is passed on either way.
                        if(!TextUtils.isEmpty(baseMessage.getNoShotType())){
                            att.setAntiShot(1);
                        }
                        att.setNoshotEffect(baseMessage.getNoShotType());
                    }else if(baseMessage instanceof BroadcastVideoMessage) {
                        BroadcastVideoMessage videoMessage = (BroadcastVideoMessage) baseMessage;
                        att.setSrcUri(videoMessage.getSrcPath());
                        att.setThumbUri(videoMessage.getThumbPath());
                    }else if(baseMessage instanceof BroadcastTxtMessage){
                        //never-burn text is not opened as a burn message
                        if("never_burn".equals(baseMessage.getDestroy()))
                            return;
                        message.setContent(((BroadcastTxtMessage) baseMessage).getContent());
                    }
                    message.setAttachment(att);
                    AkeyChatUtils.openBurnMessage((Activity) context, message);
                }
            }else if(viewId == R.id.rl_audio_view) {
                BroadcastAudioMessage lastPlayMsg = getPlayingAudioMessage();
                if (lastPlayMsg != null) {
                    stopAudio(lastPlayMsg);
                    if (lastPlayMsg == baseMessage) {
                        Log.i(logTag, "stop current msg audio return");
                        return;
                    }
                }
                if (baseMessage instanceof BroadcastAudioMessage && !((BroadcastAudioMessage)baseMessage).isPlaying()) {
                    BroadcastAudioMessage audioMessage = (BroadcastAudioMessage) baseMessage;
                    startAudio(audioMessage);
                } else if (baseMessage instanceof BroadcastAudioMessage) {
                    BroadcastAudioMessage audioMessage = (BroadcastAudioMessage) baseMessage;
                    stopAudio(audioMessage);
                }
            }
        } else
            Log.w(logTag, "unknown object type ignore");
    }

    /**
     * Completion callback for the shared player. It clears keep-screen-on and resets the row's
     * playing flag, so the row's animation stops.
     */
    private void onPlaybackComplete(BroadcastAudioMessage audioMessage, MediaPlayer mp) {
        ((Activity) context).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopAudio(audioMessage);
    }

    /**
     * Plays the voice file through the shared player on the calling thread. Once playback starts,
     * the message is flagged as playing and its row is rebound so the icon animates. On any
     * failure, such as a bad path or a failed prepare, it only clears the screen flag and releases
     * audio focus, and the row stays not playing.
     */
    private void startAudio(BroadcastAudioMessage audioMessage) {
        Log.d(logTag, "play audio file: " + audioMessage.getSrcPath());
        try {
            if(mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            //take audio focus so other players pause
            AkeyChatUtils.muteAudioFocus(context,true);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset puts a used player back into the idle state, which setDataSource requires.
            mediaPlayer.reset();
            ((Activity) context).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mediaPlayer.setDataSource(audioMessage.getSrcPath());
            // prepare is synchronous, so loading the file happens inside the tap handler on the
            // main thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
            audioMessage.setPlaying(true);
            notifyItemChanged(getIndex(audioMessage));
            // The listener is set on each start, so completion stops the row that began this clip.
            mediaPlayer.setOnCompletionListener((mp)->onPlaybackComplete(audioMessage,mp));
        } catch (Exception e) {
            e.printStackTrace();
            ((Activity) context).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AkeyChatUtils.muteAudioFocus(context,false);
        }
    }

    /**
     * Stops the shared player if it is playing and clears keep-screen-on. A null message is
     * allowed: it skips the flag and row update, as happens in dismissDialog when nothing plays.
     */
    private void stopAudio(BroadcastAudioMessage audioMessage) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        ((Activity) context).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(audioMessage!=null) {
            audioMessage.setPlaying(false);
            notifyItemChanged(getIndex(audioMessage));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, though the constructor always creates one.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Destroy mode wins over content class: any burn_after_read message gets type 7 and any
     * antiShot message gets type 8, whatever its class. Other rows follow their class: 1 text, 2
     * image, 3 video, 4 voice, 5 file, 6 card, 9 timestamp header, and 10 for anything else, which
     * onCreateViewHolder shows as unknown.
     */
    @Override
    public int getItemViewType(int position) {
        BroadcastBaseMessage msg = messages.get(position);
        if ("burn_after_read".equals(msg.getDestroy())) {
            return 7;
        }
        if ("antiShot".equals(msg.getDestroy())) {
            return 8;
        }
        if (msg instanceof BroadcastTxtMessage) {
            return 1;
        } else if (msg instanceof BroadcastImageMessage) {
            return 2;
        } else if (msg instanceof BroadcastVideoMessage) {
            return 3;
        } else if (msg instanceof BroadcastAudioMessage) {
            return 4;
        } else if (msg instanceof BroadcastFileMessage) {
            return 5;
        } else if (msg instanceof BroadcastCardMessage) {
            return 6;
        } else if (msg instanceof BroadcastTimestampMessage) {
            return 9;
        }
        return 10;
    }

    /**
     * Scans in order for the first voice message whose playing flag is set, and returns null when
     * none is flagged.
     */
    public BroadcastAudioMessage getPlayingAudioMessage() {
        for (BroadcastBaseMessage bm : messages) {
            if (bm instanceof BroadcastAudioMessage && ((BroadcastAudioMessage) bm).isPlaying()) {
                return (BroadcastAudioMessage) bm;
            }
        }
        return null;
    }

    /**
     * Removes the first row carrying this id and notifies its removal; if no row has the id,
     * nothing happens. The loop returns right after the removal, so the size read before the loop
     * never runs past the shortened list.
     */
    public void notifySpecificIdChanged(long id){
        int size = messages.size();
        for(int i = 0; i < size; i ++) {
            BroadcastBaseMessage bm = messages.get(i);
            if(bm.getId() == id) {
                messages.remove(bm);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Returns true and shows a notice when the app is in offline-server mode, so the caller can
     * stop. The extra status line is added unless the current status is "immediately".
     */
    protected boolean checkServerOffline() {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AKeyDialog dialog = new AKeyDialog(context);
            dialog.setTitle(ResourceUtils.getString(context,R.string.server_model_3));
            String  currentStatus = AppConfigManager.getInstance().getCurrentServerStatus();
            String msg = ResourceUtils.getString(context,R.string.server_model_4);
            if(!currentStatus.equals("immediately")) {
                msg = msg+"\n"+ResourceUtils.getString(context,R.string.server_model_2, currentStatus);
            }
            dialog.setMessage(msg);
            dialog.setPositiveButton(ResourceUtils.getString(context,R.string.system_hint_3),(v)->dismissOnClick(dialog,v));
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Replaces every row with the given ones and redraws the whole list. The entries are copied
     * into the adapter's own list, so the caller's list object is not kept.
     */
    public void refreshData(List<BroadcastBaseMessage> messages){
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * First lets the holder fill its own content and tags. Then, for every row except timestamp
     * headers, it fills the shared header (recipient count, time, recipient names, new-broadcast
     * link) and sets both listeners. Timestamp holders get no listeners at all.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        BroadcastBaseMessage message = messages.get(position);
        Context ctx = context;
        ArrayList<String> targetsName = message.getSendTargets();
        holder.inflateContentView(message);
        if(!(holder instanceof TimestampViewHolder)) {
            // x_recipient is a format string filled with the number of targets, so getSendTargets
            // must not return null for non-header rows.
            holder.recipientCountText.setText(String.format(ResourceUtils.getString(ctx,R.string.x_recipient),targetsName.size()));
            holder.timeText.setText(TimeUtils2.getMDHM(message.getTimestamp()));
            holder.targetsText.setText(AkeyChatUtils.getBroadcastTargetName(targetsName));
            // The tag on the new-broadcast link lets onItemClick find the message when the link is
            // tapped.
            holder.newBroadcastText.setTag(message);
            holder.bindClickListener(clickListener);
            holder.setLongClickListener(longClickListener);
        }
    }
    /**
     * Both listeners are single instances shared by all rows. They find the message through view
     * tags, not positions, so a reused holder only needs its tags refreshed on bind.
     */
    private View.OnLongClickListener longClickListener = (v)-> onItemLongClick(v);

    private View.OnClickListener clickListener = (v)-> onItemClick(v);

    /**
     * Maps each view type from getItemViewType to its holder and layout. Any unlisted type, which
     * is type 10 as getItemViewType returns it, gets the unknown-message row.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            //text
            return new TextViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_txt_item, parent, false));
        }else if (2 == viewType) {
            //image
            return new ImageViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_image_item, parent, false));
        } else  if (3 == viewType) {
            //video
            return new VideoViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_video_item, parent, false));
        } else if (4 == viewType) {
            //audio
            return new AudioViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_audio_item, parent, false));
        }else if (5 == viewType) {
            //file
            return new FileViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_file_item, parent, false));
        } else if (6 == viewType) {
            //card
            return new CardViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_card_item, parent, false));
        } else if (7 == viewType) {
            //burn
            return new BurnViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_burn_item, parent, false));
        } else if (8 == viewType) {
            //no_shot
            return new NoShotViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_msg_noshot_item, parent, false));
        } else if (9 == viewType) {
            //time
            return new TimestampViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.chat_msg_timestamp, parent, false));
        }
        return new UnknownViewHolder(LayoutInflater.from(context).inflate(R.layout.broadcast_msg_unknown_item, parent, false));
    }

    /**
     * Fallback row that only shows an unknown-type notice. It sets no tags, so the shared handlers
     * log and ignore taps and long presses on it.
     */
    public static class UnknownViewHolder extends BaseViewHolder {
        public UnknownViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            TextView textView = (TextView) contentView;
            textView.setText(StringResUtils.getStrByResId(R.string.unknown_msg_type));
        }

    }

    /**
     * Header row showing a single time formatted by TimeUtils2.getMDHM. Its layout comes from the
     * chat timestamp item, and onBindViewHolder never touches its header fields or listeners.
     */
    public static class TimestampViewHolder extends BaseViewHolder {
        public TimestampViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_time_tip);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            BroadcastTimestampMessage btm = (BroadcastTimestampMessage) message;
            TextView textView = (TextView) contentView;
            textView.setText(TimeUtils2.getMDHM(btm.getTimestamp()));
        }

    }

    /**
     * Anti-shot rows draw no content here; they only tag the root and content views. A tap on the
     * content view reaches the tv_broadcast_content branch of onItemClick, which opens the message
     * in the burn viewer.
     */
    public static class NoShotViewHolder extends BaseViewHolder {
        public NoShotViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            rootView.setTag(message);
            contentView.setTag(message);
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            contentView.setOnLongClickListener(l);
        }
    }

    /**
     * Works like the anti-shot row: no content is drawn, and a tap on the content view sends the
     * message to the burn viewer.
     */
    public static class BurnViewHolder extends BaseViewHolder {
        public BurnViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            rootView.setTag(message);
            contentView.setTag(message);
        }


        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            contentView.setOnLongClickListener(l);
        }
    }

    public static class CardViewHolder extends BaseViewHolder {
        private ImageView avatarView;
        private TextView nickNameText;
        private TextView akeyIdText;
        private TextView cardTypeText;

        public CardViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_imgview);
            nickNameText =(TextView) itemView.findViewById(R.id.nick_name_txt);
            akeyIdText =(TextView) itemView.findViewById(R.id.akey_id_txt);
            cardTypeText =(TextView) itemView.findViewById(R.id.card_type_txt);
            // The content view is the whole card layout, so its id routes taps to the card branch
            // of onItemClick.
            contentView = itemView.findViewById(R.id.ll_card_view);
        }

        /**
         * Keeps the base wiring unchanged: the root, the card layout and the new-broadcast link
         * get the tap listener.
         */
        @Override
        protected void bindClickListener(View.OnClickListener listener) {
            super.bindClickListener(listener);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            final BroadcastCardMessage cardMsg = (BroadcastCardMessage)message;
            rootView.setTag(cardMsg);
            contentView.setTag(cardMsg);
            String cardType = cardMsg.getCardType();
            // The avatar is loaded according to the card type, with the card name also passed
            // along.
            GlideImageManager.getInstance().displayAvatar(cardType,cardMsg.getAvatarUrl(), avatarView,cardMsg.getName());
            // The id line is always cleared. The nickname is cleared when empty, and the type
            // label is set only for "single" or "group".
            akeyIdText.setText("");
            // A reused holder could still show the previous card's text, which is why the nickname
            // is set to empty rather than left alone.
            if(!StringResUtils.isEmptyString(cardMsg.getNickname())) {
                nickNameText.setText(cardMsg.getNickname());
            } else {
                nickNameText.setText("");
            }
            if("single".equals(cardType)){
                cardTypeText.setText(StringResUtils.getStrByResId(R.string.user_card));
            }else if("group".equals(cardType)){
                cardTypeText.setText(StringResUtils.getStrByResId(R.string.group_card));
            }
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            contentView.setOnLongClickListener(l);
        }

    }

    public static class FileViewHolder extends BaseViewHolder {
        private View fileLayout;
        private ImageView fileTypeIcon;

        public FileViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_broadcast_content);
            fileLayout = itemView.findViewById(R.id.ll_file_view);
            fileTypeIcon = (ImageView) itemView.findViewById(R.id.iv_file_type);
        }

        /**
         * Adds the file layout to the base wiring, so both the file block and its name text open
         * the file.
         */
        @Override
        protected void bindClickListener(View.OnClickListener listener) {
            super.bindClickListener(listener);
            fileLayout.setOnClickListener(listener);
            contentView.setOnClickListener(listener);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            BroadcastFileMessage fm = (BroadcastFileMessage) message;
            rootView.setTag(fm);
            fileLayout.setTag(fm);
            contentView.setTag(fm);
            TextView textView = (TextView) contentView;
            textView.setText(fm.getFileName());
            // The icon is picked from the file type derived from the file name.
            String type = FileUtil.getFileType(fm.getFileName(), false);
            int fileTypeImage = FileUtil.getImageResId(type);
            fileTypeIcon.setImageResource(fileTypeImage);
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            contentView.setOnLongClickListener(l);
        }

    }

    public static class AudioViewHolder extends BaseViewHolder {
        private View audioLayout;
        private ImageView audioIcon;

        public AudioViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_broadcast_content);
            audioLayout = itemView.findViewById(R.id.rl_audio_view);
            audioIcon = (ImageView) itemView.findViewById(R.id.iv_audio);
        }


        /**
         * Only the audio layout triggers playback; the duration text is left with no click
         * listener, so taps on it do nothing.
         */
        @Override
        protected void bindClickListener(View.OnClickListener listener) {
            super.bindClickListener(listener);
            audioLayout.setOnClickListener(listener);
            contentView.setOnClickListener(null);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            BroadcastAudioMessage am = (BroadcastAudioMessage) message;
            rootView.setTag(am);
            contentView.setTag(am);
            audioLayout.setTag(am);
            // The icon drawable must be an AnimationDrawable. Its running state follows the
            // message's playing flag, which is why startAudio and stopAudio rebind the row after
            // changing that flag.
            AnimationDrawable ad = (AnimationDrawable) audioIcon.getDrawable();
            if (((BroadcastAudioMessage) message).isPlaying()) {
                ad.start();
            } else {
                ad.stop();
            }
            TextView textView = (TextView) contentView;
            textView.setText(TimeUtils2.getAudioDur(am.getTimeLen()));
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            audioLayout.setOnLongClickListener(l);
        }

    }

    public static class VideoViewHolder extends BaseViewHolder {
        public VideoViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.iv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            final BroadcastVideoMessage videoMessage = (BroadcastVideoMessage) message;
            rootView.setTag(videoMessage);
            contentView.setTag(videoMessage);
            // Glide loads the local video path into the image view and shows light gray on error.
            // It is bound to the application context, not the activity.
            Glide
                    .with(AppContextHolder.get())
                    .load(videoMessage.getSrcPath())
                    .apply(new RequestOptions().error(R.color.lightgray))
                    .into((ImageView) contentView);
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            contentView.setOnLongClickListener(l);
        }

    }

    public static class ImageViewHolder extends BaseViewHolder {
        public ImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.iv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            final BroadcastImageMessage imageMessage = (BroadcastImageMessage) message;
            contentView.setTag(imageMessage);
            rootView.setTag(imageMessage);
            // Same loading as the video row: local source path, light gray on error, application
            // context.
            Glide
                    .with(AppContextHolder.get())
                    .load(imageMessage.getSrcPath())
                    .apply(new RequestOptions().error(R.color.lightgray))
                    .into((ImageView) contentView);
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            contentView.setOnLongClickListener(l);
        }

    }

    public static class TextViewHolder extends BaseViewHolder {
        public TextViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage message) {
            BroadcastTxtMessage tm = (BroadcastTxtMessage) message;
            rootView.setTag(tm);
            contentView.setTag(tm);
            // The text layout's content view must be an EmojiconTextView for this cast to work.
            EmojiconTextView textView = (EmojiconTextView) contentView;
            textView.setText(tm.getContent());
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener l) {
            super.setLongClickListener(l);
            contentView.setOnLongClickListener(l);
        }

    }

    /**
     * Base holder. It finds the shared header views by id and leaves contentView to each subclass
     * constructor, which must set it before binding.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder{
        protected View rootView;
        protected View contentView;
        protected TextView targetsText;
        protected TextView timeText;
        protected TextView recipientCountText;
        protected TextView newBroadcastText;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            recipientCountText = (TextView) itemView.findViewById(R.id.tv_recipient_count);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            targetsText = (TextView) itemView.findViewById(R.id.tv_broadcast_targets);
            newBroadcastText = (TextView) itemView.findViewById(R.id.tv_new_broadcast);
        }

        public abstract void inflateContentView(BroadcastBaseMessage message);

        /**
         * The root, the content view and the new-broadcast link all send taps to one listener, and
         * onItemClick tells them apart by view id. contentView is skipped when null.
         */
        protected void bindClickListener(View.OnClickListener listener) {
            if(contentView!=null)
                contentView.setOnClickListener(listener);
            rootView.setOnClickListener(listener);
            newBroadcastText.setOnClickListener(listener);
        }

        /**
         * By default only the root reacts to a long press; most subclasses also add their content
         * or audio view.
         */
        public void setLongClickListener(View.OnLongClickListener l) {
            rootView.setOnLongClickListener(l);
        }
    }

}

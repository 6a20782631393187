package ak.im;

/**
 * Android string resources that the message senders read as StringResources.NAME: each field is
 * the carrot.chat.com.R.string value of the same name.
 */
public final class StringResources {
    public static final int media_file_does_not = carrot.chat.com.R.string.media_file_does_not;
    public static final int sdcard_full_your_msg_can_not_display = carrot.chat.com.R.string.sdcard_full_your_msg_can_not_display;
}

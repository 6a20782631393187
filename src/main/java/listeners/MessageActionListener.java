package listeners;

import android.view.View;

/**
 * The click handler of a message row in the file lists. The clicked view carries the row's
 * position as its tag and the ChatMessage under the tag R.id.msg_detail_key, so one listener
 * serves every row.
 */
public interface MessageActionListener extends View.OnClickListener {
}

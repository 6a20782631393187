/*
 * Binds each string item to the row's image view through the holder's URL image setter, after
 * first setting a fixed placeholder drawable so the view shows that picture until the URL setter
 * replaces it.
 */
package ak.im.ui.view;

import carrot.chat.com.R;

import android.content.Context;

import java.util.List;

public class CommonSelectionAdapter extends BaseRecyclerAdapter<String> {
    private Context context;

    public CommonSelectionAdapter(Context context, List<String> dataArray, int layoutId) {
        super(context, dataArray, layoutId);
        this.context=context;
    }

    @Override
    public void convert(CommonViewHolder holder, String item) {
        int resId = R.id.id_item_chat_image;
        holder.setIamgeResource(resId,R.drawable.pictures_no);
        holder.setImageByUrl(resId,item);
    }
}

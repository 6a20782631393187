/*
 * A popup that lists image folders; each row shows the folder name, the folder's first image and
 * its image count. A tapped folder is reported to the listener set through setOnImageDirSelected.
 * initEvents uses the list view that initViews looks up, so initViews must run first.
 */
package ak.im.ui.view;

import ak.im.module.ImageFolder;
import ak.im.utils.ResourceUtils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import carrot.chat.com.R;
import app.util.ImageNameUtils;

import java.util.List;

public class ImageFolderPopup extends BaseListPopupWindow<ImageFolder> {

    @Override
    protected void initParams(Object... cs) {

    }

    public interface ImageDirSelectedListener {
        public void selected(ImageFolder folder);
    }

    private ImageDirSelectedListener listener;
    private ListView listView;

    public ImageFolderPopup(int width, int height,
                            List<ImageFolder> datas, View convertView) {
        super(convertView, width, height, true, datas);

    }

    @Override
    public void init() {
    }

    @Override
    public void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until a listener has been set.
                if (listener != null) {
                    listener.selected(items.get(position));
                }
            }
        });
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.id_list_dir);

        listView.setAdapter( new BaseRecyclerAdapter<ImageFolder>(context, items, R.layout.popupwindow_list_item) {
            @Override
            public void convert(CommonViewHolder holder, ImageFolder data) {
                // For a name judged to be a phone number, the first third of the name is kept,
                // then "****", then the last two characters. An 11-character name keeps 3 leading
                // and 2 trailing characters.
                if(ImageNameUtils.Companion.isImagePhoneNumber(data.getName())){
                    int nameLenth=data.getName().length();
                    String bigPhoneNumberStr=data.getName().substring(0,nameLenth/3)+"****"+data.getName().substring(nameLenth-2);//中间部分打码
                    holder.setText(R.id.id_dir_item_name,bigPhoneNumberStr);
                }else{
                    holder.setText(R.id.id_dir_item_name,data.getName());
                }
                holder.setImageByUrl(R.id.id_dir_item_image, data
                        .getFirstImagePath());
                // The count text is shown only when positive; otherwise it is cleared so a
                // recycled row does not show an old count.
                if (data.getCount() > 0) {
                    holder.setText(R.id.id_dir_item_count,
                            ResourceUtils.getString(ImageFolderPopup.this.context, R.string.x_counts, data.getCount()));
                } else {
                    holder.setText(R.id.id_dir_item_count, "");
                }
            }
        });
    }

    public void setOnImageDirSelected(ImageDirSelectedListener listener) {
        this.listener = listener;
    }

}

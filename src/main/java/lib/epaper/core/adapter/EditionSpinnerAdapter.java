package lib.epaper.core.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.kp.epaperpdf.bean.ServerEpaperListBean;

/** The paper's editions by display title; the selected item is the edition itself. */
public class EditionSpinnerAdapter extends ArrayAdapter<ServerEpaperListBean.Item> {
    public EditionSpinnerAdapter(Context context, int layout, ServerEpaperListBean.PaperList paperList) {
        super(context, layout, paperList.getItems());
    }
}

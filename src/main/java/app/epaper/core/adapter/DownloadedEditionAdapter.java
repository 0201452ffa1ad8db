package app.epaper.core.adapter;

import android.content.Context;

import com.kp.epaperpdf.activity.PDFViewPagerActivity;
import com.kp.epaperpdf.bean.FixEPaperEditionListBean;

import java.util.List;

import lib.epaper.core.adapter.EditionGridAdapter;

/** The downloaded papers' grid; a cell opens its PDF page by page. */
public class DownloadedEditionAdapter extends EditionGridAdapter {
    public DownloadedEditionAdapter(List<FixEPaperEditionListBean> editions, String date, Context context) {
        super(editions, date, context);
    }

    @Override
    protected Class<?> viewer() {
        return PDFViewPagerActivity.class;
    }
}

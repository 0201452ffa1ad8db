/*
 * Lists the editions saved for one date, each cell showing its title, and opens the tapped edition
 * in a viewer activity. The PDF path is rebuilt from the documents folder, the date and the bean's
 * name, matching the D/name_D.pdf files that DownloaderService writes. Subclasses choose the
 * viewer by overriding viewer(), as DownloadedEditionAdapter does for a page-by-page view.
 */
package lib.epaper.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kp.epaperpdf.activity.PDFViewActivity;
import com.kp.epaperpdf.bean.FixEPaperEditionListBean;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import java.util.List;

/** A cell an edition saved for the date; a tap opens its PDF. */
public class EditionGridAdapter extends RecyclerView.Adapter<EditionGridAdapter.Holder> {
    private final List<FixEPaperEditionListBean> editions;
    private final String date;
    private final Context context;

    public EditionGridAdapter(List<FixEPaperEditionListBean> editions, String date, Context context) {
        this.editions = editions;
        this.date = date;
        this.context = context;
    }

    protected Class<?> viewer() {
        return PDFViewActivity.class;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FixEPaperEditionListBean edition = editions.get(position);
        holder.title.setText(edition.getTitle());
        // Example: name P_T and date D open the documents folder plus D/P_T_D.pdf. The edition is
        // captured at bind time, so a list changed without rebinding still opens the earlier file.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, viewer())
                .putExtra("pdfpath", NewsUtils.getDocumentsDirPath() + date + "/" + edition.getName() + "_" + date + ".pdf")));
    }

    @Override
    public int getItemCount() {
        return editions.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }
    }
}

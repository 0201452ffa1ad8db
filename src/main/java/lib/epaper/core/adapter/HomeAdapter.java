/*
 * Binds a mixed list of banner and paper rows to single text views and turns each tap into an
 * activity start. onBindViewHolder tells the kinds apart by type: a banner gets a light orange
 * background and opens its link, and every other row must be a paper, or the cast fails. A paper
 * gets a white background and either opens its e-paper URL when it redirects or starts
 * SecondActivity with the whole paper as the "data" extra. Both web paths go through openWeb,
 * which hands the URL to PDFWebviewActivity under "pdfurl".
 */
package lib.epaper.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kp.epaperpdf.activity.PDFWebviewActivity;
import com.kp.epaperpdf.activity.SecondActivity;
import com.kp.epaperpdf.bean.BannerrListBean;
import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.kp.epaperpdf7.R;

import java.util.List;

/**
 * The home list of papers and banners. A paper opens its editions, a redirecting paper its
 * e-paper site, a banner its link.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.Holder> {
    /**
     * The caller's list is kept as given, not copied, so later changes to it show only after the
     * adapter is notified.
     */
    private final List<Object> rows;
    private final Context context;

    public HomeAdapter(List<Object> rows, Context context) {
        this.rows = rows;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof BannerrListBean.Banner) {
            BannerrListBean.Banner banner = (BannerrListBean.Banner) row;
            holder.title.setText(banner.getText());
            // Each branch sets its own background because a recycled holder may last have shown
            // the other kind of row.
            holder.title.setBackgroundColor(Color.rgb(255, 243, 224));
            holder.itemView.setOnClickListener(v -> openWeb(banner.getLink()));
            // Returning here keeps banner rows away from the paper cast below.
            return;
        }
        ServerEpaperListBean.PaperList paper = (ServerEpaperListBean.PaperList) row;
        holder.title.setText(paper.getNewspaperName());
        holder.title.setBackgroundColor(Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            if (paper.isRedirect()) {
                openWeb(paper.getEpaperUrl());
            } else {
                context.startActivity(new Intent(context, SecondActivity.class).putExtra("data", paper));
            }
        });
    }

    private void openWeb(String url) {
        context.startActivity(new Intent(context, PDFWebviewActivity.class).putExtra("pdfurl", url));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            // The root of item_text is cast straight to TextView, so that layout's root must be a
            // TextView.
            title = (TextView) itemView;
        }
    }
}

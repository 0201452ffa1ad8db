/*
 * Shows languages as checkable rows and reports taps by position. Each bind reads the bean's name
 * and selected flag. Nothing here changes a bean's selected flag, so a check mark only changes on
 * screen after the beans are updated and the list is rebound.
 */
package app.epaper.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epaper.core.listener.ItemClickListener;

import com.kp.epaperpdf.bean.LanguageListBean;
import com.kp.epaperpdf7.R;

import java.util.List;

/** One row a language, checked when it is selected; a tap goes to the listener. */
public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.Holder> {
    private final List<LanguageListBean> languages;
    private final Context context;
    private final ItemClickListener listener;

    public LanguageListAdapter(List<LanguageListBean> languages, Context context, ItemClickListener listener) {
        this.languages = languages;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(languages.get(position).getName());
        holder.name.setChecked(languages.get(position).isSelected());
        // The position is read when the tap happens, not captured at bind time, so it stays right
        // after rows move. It can be RecyclerView.NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        Holder(View itemView) {
            super(itemView);
            // The item_language layout's root must itself be a CheckedTextView, or this cast
            // throws when a row is created.
            name = (CheckedTextView) itemView;
        }
    }
}

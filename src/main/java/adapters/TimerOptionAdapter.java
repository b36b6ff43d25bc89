/*
 * Binds a list of timer intervals to RecyclerView rows, each one a CheckedTextView from
 * timer_option_item. selectedIndex is fixed when the adapter is built, so a tap does not move the
 * check mark. The tap only passes the option on, and the callback decides what follows.
 */
package adapters;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvodex.themes.R;

import java.util.List;

import callbacks.Callback;
import models.TimerOption;

/**
 * The timer dialog's interval list: the option at selectedIndex is checked, a tap hands the option
 * to the callback.
 */
public class TimerOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<TimerOption> options;
    public final Callback callback;
    public final Activity activity;
    public final int selectedIndex;

    public TimerOptionAdapter(List<TimerOption> options, Callback callback, Activity activity, int selectedIndex) {
        this.options = options;
        this.callback = callback;
        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous ViewHolder is enough because binding reads holder.itemView directly.
        // The layout's root must be a CheckedTextView for the cast below.
        return new RecyclerView.ViewHolder(activity.getLayoutInflater().inflate(R.layout.timer_option_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimerOption option = options.get(position);
        CheckedTextView row = (CheckedTextView) holder.itemView;
        row.setText(option.title);
        row.setChecked(position == selectedIndex);
        // The listener captures this position's option, so a rebound row always reports the item
        // it currently shows.
        row.setOnClickListener(v -> callback.onResult(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}

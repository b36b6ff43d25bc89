/*
 * Turns a response body into the drawer's app list. onResult parses the body as a JSON array of
 * objects and sets a new RecyclerView adapter over them on the activity's recyclerView. Each row
 * shows the name, loads the icon with Glide and opens the link on tap.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvodex.themes.MainActivity;
import com.dalvodex.themes.R;

import java.util.ArrayList;
import java.util.List;

import callbacks.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the drawer's list from the "more apps" body, a JSON array of {name, icon, link}; a tap opens
 * the link. A missing or bad body leaves the list empty.
 */
public class MoreAppsListener implements Callback {
    public final MainActivity activity;

    public MoreAppsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object data) {
        List<JSONObject> apps = new ArrayList<>();
        try {
            // String.valueOf turns a null body into the text "null", which is not a JSON array. A
            // failed request therefore also lands in the catch.
            JSONArray array = new JSONArray(String.valueOf(data));
            for (int i = 0; i < array.length(); i++)
                apps.add(array.getJSONObject(i));
        } catch (JSONException e) {
            // Clearing drops the entries read before a bad element, so the list is all or nothing.
            apps.clear();
        }
        // A new adapter is set on every call and replaces the previous list.
        activity.recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(activity.getLayoutInflater().inflate(R.layout.more_app_item, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                JSONObject app = apps.get(position);
                ((TextView) holder.itemView.findViewById(R.id.name)).setText(app.optString("name"));
                Glide.with(activity).load(app.optString("icon")).into((ImageView) holder.itemView.findViewById(R.id.icon));
                holder.itemView.setOnClickListener(v ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.optString("link")))));
            }

            @Override
            public int getItemCount() {
                return apps.size();
            }
        });
    }
}

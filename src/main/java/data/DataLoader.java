/*
 * Loads the category feed once per loader. If data is already set, load answers from it. Otherwise
 * it fetches the DataLink resource with Ion, bypassing the HTTP cache, and parses the text with
 * parse.
 */
package data;

import com.dalvodex.themes.App;
import com.dalvodex.themes.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import callbacks.LoadCallback;
import models.Wallpaper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the feed from DataLink: a JSON array of categories {title, wallpapers: [{title, url,
 * thumbnail}]}. The parsed result is kept, so later loads answer at once.
 */
public class DataLoader {
    public List<PageItem> data;

    public void load(LoadCallback<List<PageItem>> callback) {
        if (data != null) {
            callback.onSuccess(data);
            return;
        }
        Ion.with(App.appContext).load(App.appContext.getString(R.string.DataLink)).noCache().asString()
                .setCallback((e, body) -> {
                    try {
                        // Rethrowing the request error sends it through the same catch as a parse
                        // failure. Both end in onError(0) and leave data null, so the next load
                        // tries again.
                        if (e != null)
                            throw e;
                        data = parse(body);
                    } catch (Exception ex) {
                        callback.onError(0);
                        return;
                    }
                    // The callback is called outside the try, so an exception it throws is not
                    // reported as a load error.
                    callback.onSuccess(data);
                });
    }

    public static List<PageItem> parse(String body) throws JSONException {
        List<PageItem> pages = new ArrayList<>();
        JSONArray categories = new JSONArray(body);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            // getJSONArray and getString throw on a missing key, so one malformed entry fails the
            // whole feed.
            JSONArray items = category.getJSONArray("wallpapers");
            List<Wallpaper> wallpapers = new ArrayList<>();
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                wallpapers.add(new Wallpaper(item.getString("title"), item.getString("url"), item.getString("thumbnail")));
            }
            pages.add(new PageItem(category.getString("title"), wallpapers));
        }
        return pages;
    }
}

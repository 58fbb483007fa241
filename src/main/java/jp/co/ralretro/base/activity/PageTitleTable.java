/*
 * Maps page URLs to titles read from a tab-separated asset. The asset is loaded once, on the first
 * lookup, and later lookups match the URL against the keys by prefix.
 */
package jp.co.ralretro.base.activity;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import app.device.DebugLog;
import jp.ralrerio.app.SharedApplication;

// TSV-backed URL -> title index for the web view container.
class PageTitleTable {
    /**
     * Keys are URL prefixes and values are titles; the map stays null until the first lookupTitle
     * call.
     */
    private static Map titles;

    public static String lookupTitle(String url) {
        // lazy populate from assets/web_view_page_titles.txt on first query
        Map t = titles;
        if (t == null) {
            HashMap map = new HashMap();
            AssetManager assets = SharedApplication.getInstance().getResources().getAssets();

            BufferedReader reader = null;
            try {
                try {
                    InputStream stream = assets.open("web_view_page_titles.txt");
                    reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        StringTokenizer tok = new StringTokenizer(line, "\t");
                        // Only lines with exactly two tab-separated fields are kept: the first
                        // field is the title and the second is the URL prefix. A later line with
                        // the same prefix replaces an earlier one.
                        if (tok.countTokens() == 2) {
                            String title = tok.nextToken();
                            map.put(tok.nextToken(), title);
                        }
                    }
                    int count = map.size();
                    StringBuilder sb = new StringBuilder();
                    sb.append("pageTitlesSize(from tsv):");
                    sb.append(count);
                    DebugLog.logDebug(sb.toString());
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            } catch (IOException e) {
                DebugLog.stackTraceToString(e);
            }
            // The map is stored even when reading failed, so a missing or unreadable asset leaves
            // an empty or partial map and later calls do not retry.
            titles = map;
        }

        // the first entry whose key is a prefix of the url wins
        String result = null;
        // With no matching prefix the result stays null, and PageTitleWebViewClient then falls
        // back to the page's own title.
        Set s = titles.entrySet();
        for (Object obj : s) {
            Map.Entry entry = (Map.Entry) obj;
            if (url.startsWith((String) entry.getKey())) {
                result = (String) entry.getValue();
                break;
            }
        }
        return result;
    }
}

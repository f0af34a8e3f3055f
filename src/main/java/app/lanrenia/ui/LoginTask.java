/*
 * Runnable with two jobs chosen by the constructor: mode 0 searches remote titles for a catalog
 * query, and mode 1 logs in and stores the session. The fields are shared by both. username holds
 * the query or the user name, data holds the local item list or the password, and requestId holds
 * the search generation or the attempt number. Search outcomes go back through runOnUiThread, and
 * login outcomes go through the activity's deliverResult keyed by the attempt number.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.rebuild.LoginActivity;

import app.lanrenia.download.DownloadTask;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Runs background work for CatalogActivity search and LoginActivity authentication.
public final class LoginTask implements Runnable {
    public final int mode;
    public final BaseScreenActivity owner;
    public final int requestId;
    public final String username;
    public final Serializable data;


    public LoginTask(CatalogActivity activity, int requestId, String query, ArrayList<CatalogItem> items) {
        this.mode = 0;
        this.owner = activity;
        this.requestId = requestId;
        this.username = query;
        this.data = items;
    }

    public LoginTask(LoginActivity activity, String username, String password, int attempt) {
        this.mode = 1;
        this.owner = activity;
        this.username = username;
        this.data = password;
        this.requestId = attempt;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                CatalogActivity activity = (CatalogActivity) this.owner;
                int searchId = this.requestId;
                String query = this.username;
                ArrayList<CatalogItem> localItems = (ArrayList) this.data;
                // Skips the network call entirely when a newer search has already replaced this
                // one.
                if (searchId == activity.searchGeneration) {
                    try {
                        ArrayList<JSONObject> remoteResults = TmdbSearch.searchTitles(activity.kind, query);
                        ArrayList<CatalogItem> filteredRemote = TmdbSearch.filterByQuery(localItems, remoteResults, query);
                        activity.runOnUiThread(new DownloadTask(activity, searchId, filteredRemote, 3));
                    } catch (Exception ex) {
                        // A failed lookup posts CatalogLoadTask mode 1, which changes the footer
                        // only if this search is still current.
                        activity.runOnUiThread(new CatalogLoadTask(activity, searchId, 1));
                    }
                }
            }
            default -> {
                LoginActivity activity = (LoginActivity) this.owner;
                String username = this.username;
                String password = (String) this.data;
                int attemptId = this.requestId;
                try {
                    CatalogUtils.refreshConfigIfDue(activity);
                    JSONObject response = CatalogUtils.authenticate(CatalogUtils.getHost(activity), username, password);
                    JSONArray formats = response.optJSONArray("allowed_output_formats");
                    // Output format is ts unless the server lists m3u8 without ts. For example,
                    // ["m3u8"] gives m3u8, while ["ts","m3u8"], an empty array or a missing field
                    // all give ts.
                    String selectedExt = "ts";
                    if (formats != null) {
                        boolean hasTs = false;
                        boolean hasM3u8 = false;
                        for (int i = 0; i < formats.length(); i++) {
                            hasTs |= formats.optString(i).equals("ts");
                            hasM3u8 |= formats.optString(i).equals("m3u8");
                        }
                        if (!hasTs && hasM3u8) {
                            selectedExt = "m3u8";
                        }
                    }
                    // A missing exp_date is stored as 0.
                    CatalogUtils.saveSession(activity, username, password, response.optLong("exp_date", 0), selectedExt);
                    activity.deliverResult(attemptId, new LoginNavTask(activity, 2));
                } catch (Exception error) {
                    // Any exception in the steps above, including a failed authentication, becomes
                    // a LoginErrorTask for the same attempt.
                    activity.deliverResult(attemptId, new LoginErrorTask(activity, error, 1));
                }
            }
        }
    }
}

/*
 * Shows a two-column grid of images found by an image-search web service for the "Artist" extra of
 * the launching intent, and lets the user run other searches from the action bar. onCreate builds
 * APILink from the extra and starts a LoadUrls task. onQueryTextSubmit cancels the running HTTP
 * calls and the current task, rebuilds APILink from the typed text, resets the grid and starts a
 * new task. LoadUrls sends a GET with a Basic Authorization header, turns the results array into
 * CoversUrls items through resultsOf, and on the main thread gives them to a CoversAdapter,
 * offering a retry Snackbar when the result is null. APILink, loadUrls, searchQuery and fromQuery
 * are shared by these paths, so a retry repeats the latest kind of search.
 */
package com.ixnovel.jk.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixnovel.jk.Adapters.CoversAdapter;
import com.ixnovel.jk.CursorLoader.media.CoversUrls;
import com.ixnovel.jk.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CoversActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * A single client serves runi and every LoadUrls task; its dispatcher is where
     * onQueryTextSubmit and onDestroy find the in-flight calls to cancel.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * The task started most recently, kept so that a new search, a retry or onDestroy can cancel
     * it before it is replaced.
     */
    private LoadUrls loadUrls;
    // Image search address; the "ImageSearchUrl" setting of "AuxPrefs" replaces it in onCreate.
    private static final String SEARCH_URL = "https://api.datamarket.azure.com/Bing/Search/v1/Image";
    private String SearchUrl = SEARCH_URL;
    /**
     * onCreate overwrites this before the first execute, so no request is sent with this initial
     * value.
     */
    private String APILink = SEARCH_URL + "?Query=%27%27&Market=%27en-US%27&Adult=%27Moderate%27&ImageFilters=%27Size%3ALarge%27&$format=json&$skip=0&$top=4";
    /**
     * Sent as both the user name and the password of the Basic Authorization header built in runi
     * and doInBackground.
     */
    private String API_KEY = "YOUR_BING_API_KEY";
    String Artist;
    /**
     * Set only by onQueryTextSubmit; the retry action reads fromQuery to choose between repeating
     * APILink and rebuilding it from searchQuery.
     */
    private String searchQuery;
    private boolean fromQuery = false;
    RecyclerView recyclerView;
    ContentLoadingProgressBar contentLoadingProgressBar;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        contentLoadingProgressBar = (ContentLoadingProgressBar)findViewById(R.id.progress);
        assert toolbar != null;
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );

        Artist = getIntent().getStringExtra("Artist");
        // Read before APILink is built, so this setting applies to the first search and to every
        // later rebuild in onQueryTextSubmit and the retry action.
        SearchUrl = getSharedPreferences("AuxPrefs", MODE_PRIVATE).getString("ImageSearchUrl", SEARCH_URL);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerCovers);
        recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));

        // The query is wrapped in %27 on both sides, and $top=50 asks for up to 50 results. If the
        // "Artist" extra is absent, escapeURIPathParam throws NullPointerException on replace.
        APILink = SearchUrl + "?Query=%27"+escapeURIPathParam(Artist)+"%27&Market=%27en-US%27&Adult=%27Moderate%27&ImageFilters=%27Size%3ALarge%27&$format=json&$skip=0&$top=50";

        loadUrls = new LoadUrls();
        // The request runs on the AsyncTask background thread, and the list reaches onPostExecute
        // on the main thread.
        loadUrls.execute(APILink);


    }

    // Doubles each apostrophe, as the query language escapes it inside the quoted value, and
    // percent-encodes the UTF-8 bytes that are unsafe inside the query value.
    public static String escapeURIPathParam(String input) {
        StringBuilder resultStr = new StringBuilder();
        // The loop works on UTF-8 bytes, so one non-ASCII character becomes several escapes: "é"
        // is the two bytes C3 A9 and gives "%C3%A9". The doubled apostrophe passes through
        // unescaped, because ' is not in the unsafe set.
        for (byte b : input.replace("'", "''").getBytes(StandardCharsets.UTF_8)) {
            // Masking maps the signed bytes -128..-1 to 128..255. That makes every non-ASCII byte
            // fail the isUnsafe test at 128 and keeps both ch / 16 and ch % 16 in 0..15.
            char ch = (char) (b & 0xFF);
            if (isUnsafe(ch)) {
                resultStr.append('%');
                // Worked example: ':' is 58, 58 / 16 = 3 and 58 % 16 = 10, so the output is "%3A".
                // A space, 32, gives "%20".
                resultStr.append(toHex(ch / 16));
                resultStr.append(toHex(ch % 16));
            } else {
                resultStr.append(ch);
            }
        }
        return resultStr.toString();
    }

    private static char toHex(int ch) {
        // Digits 0..9 map to '0'..'9' and 10..15 map to 'A'..'F', so 10 gives 'A' and 15 gives
        // 'F'.
        return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
    }

    private static boolean isUnsafe(char ch) {
        // Letters, digits and marks outside the listed set, such as '-', '.' and '(', are copied
        // unchanged.
        return ch >= 128 || " %$&+,/:;=?@<>#%".indexOf(ch) >= 0;
    }

    /**
     * Sends the same authenticated GET as LoadUrls, but on the calling thread, and returns the raw
     * body text. An IOException from the call or from reading the body goes to the caller.
     */
    String runi(String url) throws IOException {

        String auth = API_KEY + ":" + API_KEY;
        // NO_WRAP keeps the encoded credentials on one line, because a line break would split the
        // header value.
        String encodedAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Basic " + encodedAuth)
                .build();

        Response response = client.newCall(request).execute();
        String result = response.body().string();
        JSONArray jsonArray = resultsOf(result);
        if (jsonArray != null) {
            JSONObject jsonObject1;

            for (int i = 0; i < jsonArray.size(); i++) {
                jsonObject1 = (JSONObject) jsonArray.get(i);
                String url1 = (String) jsonObject1.get("MediaUrl");
                String wid = (String) jsonObject1.get("Width");
                String heig = (String) jsonObject1.get("Height");
            }
        }

        return result;
    }

    /**
     * The results array of a body of the shape {"d": {"results": [...]}}, or null for any other
     * body, such as an error page or no body at all.
     */
    private static JSONArray resultsOf(String body) {
        // The isValidJson test comes first, so a null or non-JSON body gives null instead of
        // reaching parse. Each instanceof step gives null on the wrong shape; for example {"d":
        // []} stops at the second step.
        Object objectstart = body != null && JSONValue.isValidJson(body) ? JSONValue.parse(body) : null;
        Object d = objectstart instanceof JSONObject ? ((JSONObject) objectstart).get("d") : null;
        Object results = d instanceof JSONObject ? ((JSONObject) d).get("results") : null;
        return results instanceof JSONArray ? (JSONArray) results : null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        fromQuery = true;
        // The old task is cancelled as well, so its onPostExecute is not called, and a stale or
        // failed result cannot overwrite the new grid or raise the error Snackbar.
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
        if (loadUrls != null) {
            loadUrls.cancel(true);
        }
        query.replace(" ", "%27%20%27");
        // Built from the same template as onCreate, with the typed text escaped by
        // escapeURIPathParam in place of the artist name.
        APILink= SearchUrl + "?Query=%27"+escapeURIPathParam(query)+"%27&Market=%27en-US%27&Adult=%27Moderate%27&ImageFilters=%27Size%3ALarge%27&$format=json&$skip=0&$top=50";
        contentLoadingProgressBar.show();
        // Swaps in an adapter built with a null list, so the previous covers stop showing while
        // the new request runs.
        recyclerView.setAdapter(new CoversAdapter(CoversActivity.this, null));
        loadUrls = new LoadUrls();
        loadUrls.execute(APILink);
        // Returning false leaves the SearchView to carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Nothing happens while the user types; a search runs only on submit.
        return false;
    }

    /**
     * Runs one search off the main thread. A null result means there was no response, the body
     * could not be read, or the body is not a results object. An empty list means valid JSON with
     * no results.
     */
    private class LoadUrls extends AsyncTask<String, Void, List<CoversUrls>> {//Get Url from internet

        @Override
        protected List<CoversUrls> doInBackground(String... params) {
            // Stays null unless resultsOf finds an array, so a failed connection and a body that
            // is not a results object both end in the null result that onPostExecute reports as an
            // error.
            List<CoversUrls> coversUrlsList = null;

            String auth = API_KEY + ":" + API_KEY;
            String encodedAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
            Request request = new Request.Builder()
                    .url(params[0])
                    .addHeader("Authorization", "Basic " + encodedAuth)
                    .build();
            Response response = null;
            try {
                // A failed or cancelled call only prints the stack trace and leaves response null.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String result = null;
            if (response != null) {
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A body that is not a results object, such as an error page, leaves the list null.
            JSONArray jsonArray = resultsOf(result);
            if (jsonArray != null) {
                JSONObject jsonObject1;
                coversUrlsList = new ArrayList<>();
                // The isCancelled test ends the loop early after a newer search cancels this task;
                // the partial list is not delivered, because a cancelled AsyncTask skips
                // onPostExecute.
                for (int i = 0; i < jsonArray.size() && !isCancelled(); i++) {
                    jsonObject1 = (JSONObject) jsonArray.get(i);
                    String url1 = (String) jsonObject1.get("MediaUrl");
                    // Width and Height are read as Object and joined with string concatenation, so
                    // 1200 and 800 give "1200 * 800", and a missing field appears as "null".
                    Object width = jsonObject1.get("Width");
                    Object height = jsonObject1.get("Height");
                    coversUrlsList.add(new CoversUrls(url1, width + " * " + height));
                }
            }
            return coversUrlsList;
        }

        @Override
        protected void onPostExecute(final List<CoversUrls> strings) {
            super.onPostExecute(strings);
            // The adapter is replaced even when the list is null, and the progress bar is hidden
            // either way.
            recyclerView.setAdapter(new CoversAdapter(CoversActivity.this, strings));
             contentLoadingProgressBar.hide();
            // Only a null list shows the Snackbar; an empty list means the search worked but found
            // nothing, so the grid is simply empty.
            if(strings==null){
                Snackbar.make(CoversActivity.this.getWindow().getDecorView().getRootView(), "Error connecting!", Snackbar.LENGTH_LONG)
                        .setAction("retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When no search has been submitted, the retry repeats the APILink
                                // built in onCreate from the artist name; otherwise it rebuilds
                                // the link from the last submitted text.
                                if (!fromQuery) {
                                    if (loadUrls != null) {
                                        loadUrls.cancel(true);
                                    }
                                    loadUrls = new LoadUrls();
                                    loadUrls.execute(APILink);
                                    contentLoadingProgressBar.show();

                                } else {
                                    searchQuery.replace(" ", "%27%20%27");
                                    APILink = SearchUrl + "?Query=%27" + escapeURIPathParam(searchQuery) + "%27&Market=%27en-US%27&Adult=%27Moderate%27&ImageFilters=%27Size%3ALarge%27&$format=json&$skip=0&$top=50";
                                    if (loadUrls != null) {
                                        loadUrls.cancel(true);
                                    }
                                    loadUrls = new LoadUrls();
                                    loadUrls.execute(APILink);
                                    contentLoadingProgressBar.show();
                                }
                            }
                        }).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_open, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // Registering this activity on the action view routes each submit to onQueryTextSubmit.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the HTTP work, and cancelling the task keeps onPostExecute from
        // touching views of the destroyed activity.
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
        if(loadUrls!=null){
            loadUrls.cancel(true);
        }
        loadUrls = null;
    }
}

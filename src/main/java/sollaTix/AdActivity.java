/*
 * Shows a grid of ads built from a JSON string cached in the default shared preferences, and on
 * tap either starts the main screen or opens a policy link. onCreate seeds the adapter from the
 * cache, then starts a background task when the cache or the stored next call date is missing, the
 * date has passed, or the date fails to parse. The task posts the app id as a form-encoded body to
 * a URL taken from resources. A response that parses as JSON replaces the adapter data and is
 * cached with a new next call date, while any failure leaves the cache as it was. The inner task
 * reads the activity's prefs, adapter and dateFormat fields, so onCreate must set them before any
 * task starts.
 */
package sollaTix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.gujaratiring.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdAdapter;
import unnamed.AppConstants;
import unnamed.BaseActivity;

public class AdActivity extends BaseActivity implements View.OnClickListener {

    public ImageView startButton;
    public RecyclerView recyclerView;
    public AdAdapter adapter;
    public TextView policyButton;

    public SharedPreferences prefs;
    /**
     * The stored next call date and its later parse must keep using this same format.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);

        // Tablets get five grid columns and other devices three.
        if (AppConstants.isTablet(this))
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // When nothing is cached, the "{}" default yields an empty object; a cached string that is
        // not valid JSON leaves jsonObject null, and the adapter then receives null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(prefs.getString("AdJson", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new AdAdapter(this, jsonObject);
        recyclerView.setAdapter(adapter);

        //Call from web server when nothing is cached or the next call date has passed
        if (prefs.getString("AdJson", null) != null && prefs.getString("nextCallDate", null) != null) {
            String strNextCallDate = prefs.getString("nextCallDate", null);

            Date todayDate = new Date();
            try {
                Date date1 = dateFormat.parse(strNextCallDate);

                // A refresh happens only once the stored date is strictly in the past; a date that
                // fails to parse makes a refresh at once, which stores a new one.
                if (todayDate.compareTo(date1) > 0)
                    new FetchAdsTask(getResources().getString(R.string.ads_json)).execute("");

            } catch (ParseException e) {
                e.printStackTrace();
                new FetchAdsTask(getResources().getString(R.string.ads_json)).execute("");
            }
        } else {
            new FetchAdsTask(getResources().getString(R.string.ads_json)).execute("");
        }

        policyButton = findViewById(R.id.policyBtn);
        policyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_start:
                startActivity(new Intent(AdActivity.this, MainActivity.class));

                break;
            case R.id.policyBtn:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.policy_link)));
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Downloads the ad JSON from the URL given to the constructor; the argument passed to execute
     * is ignored, since doInBackground reads only this.url.
     */
    public class FetchAdsTask extends AsyncTask<String, Void, String> {
        public String url;

        public FetchAdsTask(String url) {
            this.url = url;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... urls) {
            String resultJson = null;
            try {
                URL url = new URL(this.url);
                HttpURLConnection urlConnection;

                urlConnection = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send the request as a POST by default.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                JSONObject requestObject = new JSONObject();
                requestObject.put("appId", "YOUR_APP_ID");


                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // The body is the request object rendered by toQueryString, here a single
                // appId=value pair.
                writer.write(toQueryString(requestObject));
                writer.flush();
                writer.close();
                os.close();

                // The status code is not checked; for an error status getInputStream throws, and
                // the catch below turns that into a null result.
                urlConnection.getResponseCode();

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine drops line breaks, so the lines are joined with no separator, which
                // leaves the JSON itself intact.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                urlConnection.disconnect();

                resultJson = response.toString();
            } catch (Exception e) {
                System.out.println("AdActivity.FetchAdsTask.doInBackground()" + e);
                resultJson = null;
            }
            return resultJson;
        }

        @Override
        public void onPostExecute(String resultJson) {
            try {
                if (resultJson != null) {
                    JSONObject jsonObject = new JSONObject(resultJson);

                    adapter.updateData(jsonObject);

                    SharedPreferences.Editor ed;
                    ed = prefs.edit();

                    ed.putString("AdJson", resultJson);
                    // The new date is written with the same dateFormat that onCreate uses to parse
                    // it, computed by AppConstants.addDays from the current time and 3.
                    ed.putString("nextCallDate", dateFormat.format(AppConstants.addDays(new Date(), 3)));

                    // apply writes the preferences in the background without blocking the UI
                    // thread.
                    ed.apply();
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }

        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Builds a URL-encoded form string from the object's top-level keys in iterator order, joined
     * by "&"; for example {"a":"x y"} becomes a=x+y, and an empty object gives an empty string.
     */
    public String toQueryString(JSONObject jsonObject) throws Exception {
        Iterator<String> keys = jsonObject.keys();
        boolean isFirst = true;
        StringBuilder query = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            // The flag puts "&" only between pairs, never before the first one.
            if (isFirst)
                isFirst = false;
            else
                query.append("&");

            // Keys and the toString of each value are both encoded as UTF-8, so spaces become "+"
            // and reserved characters become percent escapes.
            query.append(URLEncoder.encode(key, "UTF-8"));
            query.append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
        }

        return query.toString();
    }
}

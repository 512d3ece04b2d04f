/*
 * Shows a RecyclerView of promoted apps read from a JSON object. The "list" array holds the items
 * and "url" is the base for icon paths. Each row shows the item's "nm" as its name and loads url
 * plus "ic" through Glide. Tapping a row opens the share-link string resource plus the item's "id"
 * with ACTION_VIEW. updateData swaps in new JSON and redraws.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.gujaratiring.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAdapter extends RecyclerView.Adapter<AdViewHolder> {
    public Context context;
    public JSONArray list;
    public String url;
    public LayoutInflater inflater;
    public String shareLink;
    public AdAdapter(Context context, JSONObject data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // If either "list" or "url" is missing, the catch replaces list with an empty array, so
        // the adapter shows zero rows.
        try {
            this.list = data.getJSONArray("list");
            this.url = data.getString("url");
        } catch (JSONException e) {
            this.list = new JSONArray();
        }
        this.shareLink = context.getString(R.string.menu_share_link);
    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder holder, int position) {
        try {
            JSONObject obj = list.getJSONObject(position);
            // For example, url "base/" and ic "a.png" give "base/a.png".
            String url = this.url+obj.getString("ic");
            // Captured in the click listener below, so each row opens the link for its own id.
            String share = this.shareLink+obj.getString("id");
            holder.nameText.setText(obj.getString("nm"));
            com.bumptech.glide.Glide.with(context).load(url).apply(AppConstants.imageOptions).into(holder.icon);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW
                            ,Uri.parse(share));
                    context.startActivity(i);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ad_item,parent,false);
        return new AdViewHolder(view);
    }

    /**
     * If only "url" is missing, list has already been replaced when the exception occurs, and the
     * notify call is skipped.
     */
    public void updateData(JSONObject obj) {
        try {
            this.list = obj.getJSONArray("list");
            this.url = obj.getString("url");
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

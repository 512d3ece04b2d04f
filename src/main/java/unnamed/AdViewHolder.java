/*
 * Holds the card, icon and name views of one ad_item row. They are looked up once when the holder
 * is created, so AdAdapter's bind step only sets their content and click handling.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.gujaratiring.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public ImageView icon;
    public CardView cardView;
    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        icon = itemView.findViewById(R.id.appIcon);
        nameText = itemView.findViewById(R.id.appName);

    }
}

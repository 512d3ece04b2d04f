/*
 * Shows one category of ringtones as a vertical list in a single page. setPage stores position
 * plus one, and onCreateView later uses that value as the category key for SongRepository. So
 * setPage must be called before the view is created, or the category stays "0". Leaving the page
 * pauses the shared player. Returning clears the playing marker and rebinds the rows.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.gujaratiring.R;

import sollaTix.MainActivity;

public class RingtoneListFragment extends Fragment {
    public RecyclerView recyclerView;
    public SongRepository repository;
    public RingtoneAdapter adapter;
    public int page = 0;

    @Override
    public void onPause(){
        super.onPause();
        // Pauses the shared player when this page leaves the foreground.
        MainActivity.mediaPlayer.pause();
    }

    public final void loadAdapter() {
        repository = new SongRepository(getContext());
        // The hosting activity must be a MainActivity for this cast to work.
        adapter = new RingtoneAdapter((MainActivity) getActivity(), repository.getSongsByCategory(""+page));
    }

    public void setPage(int position){
        // For example, position 0 stores page 1, which loads category "1".
        page = position+1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty string instead of null lets the adapter's equals check run without failing and
        // match no row that has a real name.
        RingtoneAdapter.playingFileName = "";
        adapter.notifyDataSetChanged();
        Log.d("Log",""+page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_list_view,container,false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        loadAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }


}

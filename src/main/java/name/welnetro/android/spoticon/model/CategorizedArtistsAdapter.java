/*
 * Shows a vertical list of categories. Each position holds a nested vertical RecyclerView whose
 * AllStarArtistAdapter draws that category's header and its rows of artists. setList swaps the
 * data without notifying the view, so the caller has to request a refresh afterwards.
 */
package name.welnetro.android.spoticon.model;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;

public class CategorizedArtistsAdapter extends RecyclerView.Adapter<CategorizedArtistsAdapter.Holder> {

    public List<CategorizedArtist> list = new ArrayList<CategorizedArtist>();
    public Activity hostActivity;

    public CategorizedArtistsAdapter(Activity activity){
        this.hostActivity = activity;
    }
    public void setList(List<CategorizedArtist> list) {
        // No notify call here, so the view updates only after the caller refreshes it.
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_star_artist_row, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        // A new layout manager and a new AllStarArtistAdapter are built on every bind, so a
        // recycled holder always shows the category at its current position.
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        holder.mRecyclerViewRow.setLayoutManager(layoutManager);
        holder.mRecyclerViewRow.setHasFixedSize(true);
        AllStarArtistAdapter allStarArtistAdapter = new AllStarArtistAdapter(hostActivity, list.get(position));
        holder.mRecyclerViewRow.setAdapter(allStarArtistAdapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerViewRow;
        public Holder(View itemView) {
            super(itemView);
            mRecyclerViewRow = (RecyclerView) itemView.findViewById(R.id.row);
        }
    }
}

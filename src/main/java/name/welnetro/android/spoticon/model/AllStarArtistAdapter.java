/*
 * Shows one category of artists as a vertical list. Position 0 is a header with the category name,
 * and every later position is a nested horizontal RecyclerView that an ArtistsRowAdapter fills
 * with one group of that category's artists. The constructor splits the artists into groups once
 * and caches the item count. getItemViewType, onCreateViewHolder and onBindViewHolder share the
 * view type codes 0 for the header and 1 for a row. Tapping the header opens the category's
 * external URL with a generic ACTION_VIEW intent.
 */
package name.welnetro.android.spoticon.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.utils.Utils;

/**
 * Shows a header for the category followed by horizontal rows of its artists.
 */
public class AllStarArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of groups plus one for the header. It is set only in the constructor, so later
     * changes to categorizedArtist.artists do not change the count.
     */
    private int adapterCount = 0;
    private CategorizedArtist categorizedArtist;
    private List<List<Artist>> recyclerViewArtistsList = new ArrayList<>();
    private Activity hostActivity;


    public AllStarArtistAdapter(Activity context, CategorizedArtist categorizedArtist) {
        this.categorizedArtist = categorizedArtist;
        this.hostActivity = context;
        // The helper returns a list of artist lists, called here with 25, and each inner list
        // becomes one horizontal row.
        recyclerViewArtistsList = Utils.splitIntoPartsBalanced(categorizedArtist.artists, 25);
        // The +1 reserves position 0 for the header: if the split gives 3 groups, getItemCount
        // returns 4, with rows at positions 1 to 3.
        adapterCount = recyclerViewArtistsList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type comes from getItemViewType, which only returns 0 or 1, so one of the two
        // cases always sets holder.
        switch (i) {
            case 0:
                View headerView = inflater.inflate(R.layout.all_star_artist_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case 1:
                View rowView = inflater.inflate(R.layout.all_star_artist_row, parent, false);
                holder = new RowViewHolder(rowView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.headerTextView.setText(categorizedArtist.name);
                headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty externalURL means the category has no link, so the tap does
                        // nothing.
                        if (!categorizedArtist.externalURL.equals("")) {
                            //Open Spotify client
                            Intent spotifyIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(categorizedArtist.externalURL);
                            spotifyIntent.setData(uri);
                            // Started from the host Activity, so the intent needs no new-task
                            // flag.
                            hostActivity.startActivity(spotifyIntent);
                        }
                    }
                });
                break;
            case 1:
                RowViewHolder rowViewHolder = (RowViewHolder) viewHolder;
                // Subtract one because position 0 is the header: position 2 binds group index 1.
                List<Artist> items = recyclerViewArtistsList.get(i - 1);
                // A new layout manager and adapter are created on every bind, so a recycled row
                // holder drops whatever row it showed before.
                LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
                rowViewHolder.mRecyclerViewRow.setLayoutManager(layoutManager);
                // Fixed size lets the nested list skip measuring itself again when its adapter
                // contents change.
                rowViewHolder.mRecyclerViewRow.setHasFixedSize(true);
                ArtistsRowAdapter artistsRowAdapter = new ArtistsRowAdapter(hostActivity, items);
                rowViewHolder.mRecyclerViewRow.setAdapter(artistsRowAdapter);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every other position is a row, which matches the
        // +1 in adapterCount.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return adapterCount;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerTextView;

        public HeaderViewHolder(View view) {
            super(view);
            headerTextView = (TextView) view.findViewById(R.id.header);
        }
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView mRecyclerViewRow;

        public RowViewHolder(View view) {
            super(view);
            mRecyclerViewRow = (RecyclerView) view.findViewById(R.id.row);
        }
    }

}

/*
 * Fills one horizontal row with artists, each showing its first image through Glide and its name.
 * Tapping an artist's image starts ArtistDetailsActivity with that artist as an extra. On Lollipop
 * and later, the tap also runs a shared element transition for the image and the name. The artist
 * list is given once in the constructor, and the adapter never replaces it.
 */
package name.welnetro.android.spoticon.model;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.ui.ArtistDetailsActivity;

/**
 * Shows a horizontal row of artists; tapping an artist opens its details.
 */
public class ArtistsRowAdapter extends RecyclerView.Adapter<ArtistsRowAdapter.ViewHolder> {

    private List<Artist> mItems;
    public Context context;
    public Activity hostActivity;

    public ArtistsRowAdapter(Activity context, List<Artist> objects) {
        this.context = context;
        this.hostActivity = context;
        // The list is kept by reference, and getItemCount reads its size every time.
        mItems = objects;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        bindArtistView(position, holder);
        // Read from the artist at bind time; the click handler below does not use it.
        final String spotifyUrl = mItems.get(position).externalURLs.spotify;

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ArtistDetailsActivity.class);
                // The artist is fetched from mItems when the tap happens, using the position
                // captured when the view was bound.
                intent.putExtra("EXTRA_ARTIST", mItems.get(position));
                // Create the shared element transition for the artist image and name
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(hostActivity,
                                    Pair.create(view, context.getString(R.string.transition_artist_image)),
                                    Pair.create(holder.mTextView, context.getString(R.string.transition_artist_name)));
                    // The context is the host Activity, so the details screen opens in the same
                    // task.
                    context.startActivity(intent, options.toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates through the adapter's own context rather than the parent's, so the row uses the
        // host Activity's theme.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.artist_item, viewGroup, false);
        return new ViewHolder(convertView);
    }

    private void bindArtistView(final int position, final ArtistsRowAdapter.ViewHolder viewHolder) {
        String imageUrl = null;
        // images is read without a null check, so every Artist passed in needs a non-null images
        // list. When the list is empty, imageUrl stays null and Glide shows its placeholder and
        // error drawables.
        if (mItems.get(position).images.size() > 0) {
            viewHolder.mImageView.setVisibility(View.VISIBLE);
            imageUrl = mItems.get(position).images.get(0).url;
        }

        Glide.with(context)
                .load(imageUrl)
                .fitCenter()
                .dontAnimate()
                .crossFade()
                .placeholder(R.color.windowBackground)
                .error(R.drawable.placeholder)
                .into(viewHolder.mImageView);
        viewHolder.mTextView.setText(mItems.get(position).name);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public TextView mTextView;

        public ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.artist_image);
            mTextView = (TextView) view.findViewById(R.id.artist_name);
        }
    }


}

/*
 * Shows one card per artist and event pair, with the artist's image and name plus the event's
 * venue, city and date. setArtistEvents replaces the list and refreshes the whole view.
 * onBindViewHolder fills each card through bindArtistView and then slides the card in if its
 * position has not been shown before. lastPosition is the shared state that records how far the
 * list has been animated. Tapping the artist image opens ArtistDetailsActivity with both halves of
 * the pair and a shared element transition for the image and name. onViewDetachedFromWindow stops
 * any running card animation when a view leaves the screen.
 */
package name.welnetro.android.spoticon.model;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.ui.ArtistDetailsActivity;
import name.welnetro.android.spoticon.utils.DateUtils;

import org.joda.time.DateTime;

public class ArtistConcertAdapter extends RecyclerView.Adapter<ArtistConcertAdapter.ArtistEventViewHolder> {

    /**
     * Each pair holds the artist (first) and one of its events (second); the same index drives the
     * card text and the extras passed on tap.
     */
    private List<Pair<Artist, Event>> artistEvent = new ArrayList<>();
    /**
     * Highest position that has been animated so far; -1 means none, so position 0 animates on the
     * first bind.
     */
    private int lastPosition = -1;
    public Context context;
    public Activity hostActivity;

    public ArtistConcertAdapter(Activity context) {
        this.context = context;
        this.hostActivity =  context;
    }
    /**
     * The list is kept by reference and the whole view is refreshed. lastPosition is not reset
     * here, so after a replacement only positions above the highest one already animated slide in.
     */
    public void setArtistEvents(List<Pair<Artist, Event>> artistEvent) {
        this.artistEvent = artistEvent;
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * True only for an odd position that is also the last item: with 6 items, position 5
     * qualifies, while with 5 items the last position, 4, does not.
     */
    public boolean isLastOdd(int position) {
        return position % 2 > 0 && position == artistEvent.size() - 1;
    }

    @Override
    public ArtistEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_event_item, parent, false);
        ArtistEventViewHolder viewHolder = new ArtistEventViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ArtistEventViewHolder holder, final int position) {
        CardView cardView = holder.cardView;
        bindArtistView(position, holder);
        final Event event = artistEvent.get(position).second;
        //set venue name to event city
        String venueDisplayName;
        // When the venue name contains "unknown" in any case, the metro area name is shown instead
        // and the event type appears; otherwise the type view is hidden. Both branches set
        // visibility because recycled holders keep whatever state they had before.
        if(event.venue.displayName.toLowerCase().contains("unknown")){
            venueDisplayName = event.venue.metroArea.displayName;
            holder.eventTypeTextView.setText(event.type);
            holder.eventTypeTextView.setVisibility(View.VISIBLE);
        } else {
            holder.eventTypeTextView.setVisibility(View.GONE);
            venueDisplayName = event.venue.displayName;
        }
        holder.eventTextView.setText(venueDisplayName);

        holder.eventCityTextView.setText(event.location.city);
        //set event date to "Today" if the event starts at or before the start of today
        String concertDate ="";
        // Both sides are compared with midnight at the start of today, so an event later today at
        // 20:00 is after that point and gets a formatted date rather than the Today text.
        if(event.start.getDateTime().isEqual(DateTime.now().toLocalDate().toDateTimeAtStartOfDay()) ||
                event.start.getDateTime().isBefore(DateTime.now().toLocalDate().toDateTimeAtStartOfDay())){
            concertDate = context.getString(R.string.concert_date_today);
        } else {
            concertDate = DateUtils.dateTimetoMMMdd(event.start.getDateTime());
        }
        holder.eventDateTextView.setText(concertDate);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ArtistDetailsActivity.class);

                // The extras are read from the list when the tap happens, at the position captured
                // when the card was bound.
                intent.putExtra("EXTRA_ARTIST", artistEvent.get(position).first);
                intent.putExtra("EXTRA_ARTIST_EVENT", artistEvent.get(position).second);
                // Create the shared element transition for the artist image and name
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(hostActivity,
                                android.util.Pair.create(view, context.getString(R.string.transition_artist_image)),
                                android.util.Pair.create(holder.textView, context.getString(R.string.transition_artist_name)));
                context.startActivity(intent, options.toBundle());
            }
        });

        // Runs after all data is bound, so the card slides in with its content already set.
        setAnimation(cardView, position);
    }

    @Override
    public void onViewDetachedFromWindow(ArtistEventViewHolder holder) {
        // Clears a running slide-in so a detached view that is later reused does not carry on the
        // old animation.
        holder.clearAnimation();
    }

    private void bindArtistView(final int position, final ArtistEventViewHolder viewHolder) {
        String imageUrl = null;
        // Both a null and an empty image list leave imageUrl null; only the first image is used.
        if (artistEvent.get(position).first.images != null &&
                artistEvent.get(position).first.images.size() > 0) {
            // Visibility is only ever set to VISIBLE here; nothing in this adapter hides the
            // image.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            imageUrl = artistEvent.get(position).first.images.get(0).url;
        }


        // dontAnimate and crossFade are both applied; the placeholder color shows while loading,
        // and the placeholder drawable shows if the load fails.
        Glide.with(context)
                .load(imageUrl)
                .fitCenter()
                .dontAnimate()
                .crossFade()
                .placeholder(R.color.windowBackground)
                .error(R.drawable.placeholder)
                .into(viewHolder.imageView);
        viewHolder.textView.setText(artistEvent.get(position).first.name);
    }

    @Override
    public int getItemCount() {
        return artistEvent.size();
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Position 0 slides from above, an odd last item slides from below, other even
            // positions slide from the right, and other odd positions use the platform's slide
            // from the left. For example, with 6 items: position 4 slides from the right, position
            // 3 from the left, and position 5 from below.
            int animRes = isHeader(position)
                    ? R.anim.slide_in_above
                    : isLastOdd(position)
                    ? R.anim.slide_in_below
                    : position % 2 == 0
                    ? R.anim.slide_in_right
                    : android.R.anim.slide_in_left;
            Animation animation = AnimationUtils.loadAnimation(context, animRes);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public class ArtistEventViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView imageView;
        TextView textView;
        TextView messagingFollowingTextView;
        TextView messagingTopTextView;
        TextView eventTextView;
        TextView eventCityTextView;
        TextView eventDateTextView;
        TextView eventTypeTextView; //Shown only when the venue is unknown

        public ArtistEventViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.artist_cardview);
            this.imageView = (ImageView) itemView.findViewById(R.id.artist_image);
            this.textView = (TextView) itemView.findViewById(R.id.artist_name);
            this.messagingFollowingTextView = (TextView) itemView.findViewById(R.id.following_artist);
            this.messagingTopTextView = (TextView) itemView.findViewById(R.id.top_artist);
            this.eventTextView = (TextView) itemView.findViewById(R.id.event_name);
            this.eventCityTextView = (TextView) itemView.findViewById(R.id.event_city);
            this.eventDateTextView = (TextView) itemView.findViewById(R.id.event_date);
            this.eventTypeTextView = (TextView) itemView.findViewById(R.id.event_type);
        }

        public void clearAnimation() {
            // Only the card view was animated in setAnimation, so only that view needs clearing.
            cardView.clearAnimation();
        }

    }


}

/*
 * Shows a list of concert event cards, each with the event's name, venue, city, and the month and
 * day it starts. setConcerts replaces the list and refreshes the view. Tapping a card opens the
 * event's uri with an ACTION_VIEW intent, through the Activity given to the constructor.
 */
package name.welnetro.android.spoticon.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.utils.DateUtils;

import org.joda.time.DateTime;

public class SongKickEventAdapter extends RecyclerView.Adapter<SongKickEventAdapter.ConcertEventViewHolder> {

    /**
     * Starts empty, so the list shows no items until setConcerts is called.
     */
    private List<Event> concerts = new ArrayList<>();

    /**
     * Holds the Activity passed to the constructor; starting activities from it needs no new-task
     * flag.
     */
    private final Context context;

    public SongKickEventAdapter(Activity context) {
        this.context = context;
    }

    public void setConcerts(List<Event> concerts) {
        // The list is stored by reference, so later changes to the caller's list appear on the
        // next bind.
        this.concerts = concerts;
        notifyDataSetChanged();
    }

    @Override
    public ConcertEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.concert_item, parent, false);
        ConcertEventViewHolder viewHolder = new ConcertEventViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ConcertEventViewHolder holder, final int position) {
        holder.eventNameTextView.setText(concerts.get(position).displayName);
        holder.eventVenueNameTextView.setText(concerts.get(position).venue.displayName);
        holder.eventCityTextView.setText(concerts.get(position).location.city);

        // One start DateTime feeds both the month label and the day label, so the two always
        // describe the same date.
        DateTime eventStartDateTime = concerts.get(position).start.getDateTime();
        holder.eventDateMonthTextView.setText(DateUtils.dateTimeToMMM(eventStartDateTime));
        holder.eventDateDayTextView.setText(DateUtils.getDayOfTheMonth(eventStartDateTime));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the event page using its url
                Intent spotifyIntent = new Intent(Intent.ACTION_VIEW);
                // The uri is read when the card is tapped, using the position captured at bind
                // time. Whatever app handles that uri with ACTION_VIEW opens it.
                Uri uri = Uri.parse(concerts.get(position).uri);
                spotifyIntent.setData(uri);
                SongKickEventAdapter.this.context.startActivity(spotifyIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return concerts.size();
    }

    public class ConcertEventViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView eventNameTextView;
        TextView eventVenueNameTextView;
        TextView eventCityTextView;
        TextView eventDateMonthTextView;
        TextView eventDateDayTextView;

        public ConcertEventViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.concert_cardview);
            // The lookups run once per holder; binding only sets text on these cached views.
            this.eventVenueNameTextView = (TextView) itemView.findViewById(R.id.event_venue_name);
            this.eventNameTextView = (TextView) itemView.findViewById(R.id.event_display_name);
            this.eventCityTextView = (TextView) itemView.findViewById(R.id.event_city);
            this.eventDateMonthTextView = (TextView) itemView.findViewById(R.id.event_date_month);
            this.eventDateDayTextView = (TextView) itemView.findViewById(R.id.event_date_day);
        }
    }

}

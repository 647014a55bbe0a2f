package name.welnetro.android.spoticon.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.DataManager;
import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.model.SongKickEventAdapter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows one artist and its Songkick calendar; a tap on an event opens its Songkick page.
 */
public class ArtistDetailsActivity extends Activity {

    private final DataManager dataManager = new DataManager();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_details);

        Artist artist = getIntent().getParcelableExtra("EXTRA_ARTIST");
        Event event = getIntent().getParcelableExtra("EXTRA_ARTIST_EVENT");

        ImageView imageView = (ImageView) findViewById(R.id.artist_image);
        String imageUrl = artist.images != null && artist.images.size() > 0 ? artist.images.get(0).url : null;
        Glide.with(this)
                .load(imageUrl)
                .fitCenter()
                .dontAnimate()
                .placeholder(R.color.windowBackground)
                .error(R.drawable.placeholder)
                .into(imageView);
        ((TextView) findViewById(R.id.artist_name)).setText(artist.name);

        if (event != null) {
            TextView eventTextView = (TextView) findViewById(R.id.artist_event);
            eventTextView.setText(event.displayName);
            eventTextView.setVisibility(View.VISIBLE);
        }

        final TextView statusTextView = (TextView) findViewById(R.id.status);
        RecyclerView eventsView = (RecyclerView) findViewById(R.id.events);
        eventsView.setLayoutManager(new LinearLayoutManager(this));
        final SongKickEventAdapter adapter = new SongKickEventAdapter(this);
        eventsView.setAdapter(adapter);

        subscriptions.add(dataManager.loadingTextObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String text) {
                        statusTextView.setText(text);
                    }
                }));
        subscriptions.add(dataManager.progressIndicatorVisibilityObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean visible) {
                        statusTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }));
        subscriptions.add(dataManager.songkickArtistEventPublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<name.welnetro.android.spoticon.data.songkick.Artist>() {
                    @Override
                    public void call(name.welnetro.android.spoticon.data.songkick.Artist songKickArtist) {
                        if (songKickArtist == null) {
                            statusTextView.setText(R.string.artist_unknown_songkick);
                            statusTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }));
        subscriptions.add(dataManager.songkickArtistCalendarEventPublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Event>>() {
                    @Override
                    public void call(List<Event> events) {
                        adapter.setConcerts(events);
                    }
                }));

        dataManager.fetchSongKickArtistCalendar(this, artist);
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}

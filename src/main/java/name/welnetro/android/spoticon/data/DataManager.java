/*
 * DataManager loads a user's profile, artists and concerts from the disk cache (Db) and from
 * remote services (SpotifyConcertService), keeps them in memory, and pushes every result and
 * progress change to the UI through its public PublishSubjects. Disk loads run on new threads and
 * deliver on the main thread; remote chains deliver through observeOn or through observers handed
 * to the service. The remote artist path is fetchFollowingArtists and fetchTopArtists, then
 * fetchUserPlaylists, which chains to fetchPlaylistTracks, saves all categories and rebuilds
 * allArtistMap in postAllArtistsDataFetch. Concert matching in refreshConcertsData and
 * fetchConcerts reads that map, and Spotify calls use the token and profile stored by the profile
 * methods or setSpotifyAccessToken.
 */
package name.welnetro.android.spoticon.data;

import android.content.Context;
import android.location.Location;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.welnetro.android.spoticon.R;
import name.welnetro.android.spoticon.data.songkick.ConcertsResponse;
import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.songkick.LocationSearchResponse;
import name.welnetro.android.spoticon.data.songkick.MetroArea;
import name.welnetro.android.spoticon.data.songkick.Performance;
import name.welnetro.android.spoticon.data.spoticon.CategorizedArtist;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.data.spotify.FollowingArtistsResponse;
import name.welnetro.android.spoticon.data.spotify.Playlist;
import name.welnetro.android.spoticon.data.spotify.PlaylistArtists;
import name.welnetro.android.spoticon.data.spotify.TopArtistsResponse;
import name.welnetro.android.spoticon.data.spotify.UserProfile;
import name.welnetro.android.spoticon.service.SpotifyConcertService;
import name.welnetro.android.spoticon.utils.Log;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@SuppressWarnings("unused")
public class DataManager {

	/**
	 * Passed as the first argument only to the two-argument Log.i calls; the one-argument calls
	 * log the message alone.
	 */
	private final String TAG = "DataManager";

	/**
	 * Set by fetchUserProfile, or by fetchUserProfileDisk when the cached profile is non-null, and
	 * passed to the playlist service calls.
	 */
	private UserProfile spotifyUserProfile;
	/**
	 * Comes from setSpotifyAccessToken or from the authToken of a cached profile, and is passed to
	 * every Spotify call here.
	 */
	private String spotifyAccessToken;
	/**
	 * Last pair read by fetchConcertsDisk; refreshConcertsData filters its event list and later
	 * re-emits the whole pair unchanged.
	 */
	private Pair<List<Event>, MetroArea> eventsMetroAreaPair;


    /*
    // Push updates to UI
     */
	public PublishSubject<Boolean> isDownloadingPublishSubject = PublishSubject.create();
	/**
	 * Receives the progress label strings the fetch methods look up from resources.
	 */
	public PublishSubject<String> loadingTextObservable = PublishSubject.create();
	public PublishSubject<Boolean> progressIndicatorVisibilityObservable = PublishSubject.create();
	public PublishSubject<UserProfile> userProfileObservable = PublishSubject.create();
	/**
	 * Void subjects carry no data; they are signalled with onNext(null).
	 */
	public PublishSubject<Void> userProfileCompletedObservable = PublishSubject.create();
	public PublishSubject<Void> userProfileErrorObservable = PublishSubject.create();
	public PublishSubject<Void> initiatArtistsDownloadPublishSubject = PublishSubject.create();
	public PublishSubject<CategorizedArtist> followingCategorizedArtistPublishSubject = PublishSubject.create();
	public PublishSubject<CategorizedArtist> topCategorizedArtistPublishSubject = PublishSubject.create();
	/**
	 * Despite the name, it receives the whole allCategorizedArtists list (following, top and
	 * playlist categories), not playlists alone.
	 */
	public PublishSubject<List<CategorizedArtist>> playlistCategorizedArtistPublicSubject = PublishSubject.create();
	/**
	 * Receives the allArtistMap instance itself, so subscribers hold the same map that later puts
	 * in postAllArtistsDataFetch keep changing.
	 */
	public PublishSubject<HashMap<String, Artist>> allArtistMapPublishSubject = PublishSubject.create();
	public PublishSubject<Pair<List<Event>, MetroArea>> eventsMetroAreaPublishSubject = PublishSubject.create();
	public PublishSubject<Void> fetchMetroAreaPublishSubject = PublishSubject.create();
	public PublishSubject<MetroArea> currentMetroAreaPublishSubject = PublishSubject.create();
	public PublishSubject<String> concertTextPublishSubject = PublishSubject.create();
	public PublishSubject<Pair<Artist, Event>> artistEventPublishSubject = PublishSubject.create();
	public PublishSubject<List<Pair<Artist, Event>>> allArtistEventPublishSubject = PublishSubject.create();
	public PublishSubject<name.welnetro.android.spoticon.data.songkick.Artist> songkickArtistEventPublishSubject = PublishSubject.create();
	public PublishSubject<List<Event>> songkickArtistCalendarEventPublishSubject = PublishSubject.create();
    /*
    // Push state updates to UI
     */
    public PublishSubject<UserProfile> userProfileStateObservable = PublishSubject.create();
    /**
     * These state subjects also receive cached results and empty results, so a subscriber learns
     * the current state even when nothing new was fetched.
     */
    public PublishSubject<List<CategorizedArtist>> playlistCategorizedArtistStatePublicSubject = PublishSubject.create();
    public PublishSubject<Pair<List<Event>, MetroArea>> eventsMetroAreaStatePublishSubject = PublishSubject.create();


	/*
	// data holders
	 */
	private List<Artist> allArtists;
	/**
	 * Filled one playlist at a time by fetchUserPlaylists and handed whole to fetchPlaylistTracks.
	 */
	private List<Playlist> allPlaylists;
	/**
	 * Categories from following, top, playlist or disk loads; the full list is written to disk
	 * after the playlist step.
	 */
	private List<CategorizedArtist> allCategorizedArtists;
	/**
	 * Keyed by lower-case artist name, so concert matching lowercases each performer's displayName
	 * before looking it up.
	 */
	private HashMap<String, Artist> allArtistMap;
	/**
	 * Replaced, not merged, by each fetchConcerts result.
	 */
	private List<Pair<Artist, Event>> currentArtistEventList;


	/**
	 * Every collection starts empty, so the dedup filters and the add calls work without null
	 * checks.
	 */
	public DataManager() {
		allArtists = new ArrayList<>();
		allPlaylists = new ArrayList<>();
		allCategorizedArtists = new ArrayList<>();
		allArtistMap = new HashMap<>();
		currentArtistEventList = new ArrayList<>();
	}

	public void setSpotifyAccessToken(String spotifyAccessToken) {
		this.spotifyAccessToken = spotifyAccessToken;
	}

	/**
	 * Assigns fresh collections instead of clearing the old ones, so maps and lists already
	 * emitted to subscribers keep their contents while the dedup filters start over. Only the
	 * cached categorized artists are deleted from disk; the profile and concerts stay.
	 */
	public void deepRefreshArtists(Context ctx) {
		allArtists = new ArrayList<>();
		allPlaylists = new ArrayList<>();
		allCategorizedArtists = new ArrayList<>();
		allArtistMap = new HashMap<>();
		currentArtistEventList = new ArrayList<>();
		// clear disk
		Db.getInstance().deleteCategorizedArtists(ctx);
	}

    /**
     * The three loads each run on their own new thread and report on the main thread in whatever
     * order they finish.
     */
    public void fetchAllCached(final Context ctx) {
        // load everything cached on disk
        progressIndicatorVisibilityObservable.onNext(true);
        loadingTextObservable.onNext(ctx.getString(R.string.progress_disk_refresh));
        fetchUserProfileDisk(ctx);
        fetchCategorizedArtistsDisk(ctx);
        fetchConcertsDisk(ctx);
    }


	/**
	 * Runs the Db read on a new thread and hands the result to the main thread; a null profile
	 * still reaches both subjects.
	 */
	public void fetchUserProfileDisk(Context ctx) {
		final Context context = ctx;

		//noinspection Convert2Diamond
		Observable.create(new Observable.OnSubscribe<UserProfile>() {
			@Override
			public void call(Subscriber<? super UserProfile> subscriber) {
				subscriber.onNext(Db.getInstance().loadUserProfile(context));
				subscriber.onCompleted();
			}
			//noinspection Convert2Diamond
		}).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<UserProfile>() {
					@Override
					public void call(UserProfile userProfile) {
                        Log.i("fetchUserProfileDisk userProfile = " + userProfile);
						// Only a non-null cached profile overwrites the stored profile and token;
						// otherwise values set earlier stay.
						if (userProfile != null) {
							spotifyUserProfile = userProfile;
							spotifyAccessToken = userProfile.authToken;
						}
                        userProfileObservable.onNext(userProfile);
						userProfileStateObservable.onNext(userProfile);
					}
				});
	}

	/**
	 * Reads cached categories on a new thread and handles them on the main thread.
	 */
	public void fetchCategorizedArtistsDisk(Context ctx) {
		final Context context = ctx;

		//noinspection Convert2Diamond
		Observable.create(new Observable.OnSubscribe<List<CategorizedArtist>>() {
			@Override
			public void call(Subscriber<? super List<CategorizedArtist>> subscriber) {
				subscriber.onNext(Db.getInstance().loadCategorizedArtists(context));
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<CategorizedArtist>>() {
					@Override
					public void call(List<CategorizedArtist> categorizedArtistList) {
                        Log.i("fetchCategorizedArtistsDisk list.size() = " + categorizedArtistList.size());
                        // A non-empty list replaces the in-memory categories and goes through
                        // postAllArtistsDataFetch, which emits the state subject again, so here
                        // the state subject receives the list twice.
                        if (categorizedArtistList.size() > 0) {
                            allCategorizedArtists = categorizedArtistList;
                            postAllArtistsDataFetch();
                        }
                        // Always emit, even when the list is empty
						playlistCategorizedArtistStatePublicSubject.onNext(categorizedArtistList);
					}
				});
	}

	/**
	 * Reads the cached events and their metro area on a new thread and handles them on the main
	 * thread.
	 */
	public void fetchConcertsDisk(Context ctx) {
		final Context context = ctx;

		//noinspection Convert2Diamond
		Observable.create(new Observable.OnSubscribe<Pair<List<Event>, MetroArea>>() {
			@Override
			public void call(Subscriber<? super Pair<List<Event>, MetroArea>> subscriber) {
				Pair<List<Event>, MetroArea> eventsMetroAreaPair = Db.getInstance().loadConcerts(context);

				subscriber.onNext(eventsMetroAreaPair);
				subscriber.onCompleted();

                // Runs after onCompleted, still on the background thread.
                Log.i("fetchConcerts (1) Running on -> " + Thread.currentThread().getName());
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Pair<List<Event>, MetroArea>>() {
					@Override
					public void onCompleted() {
                        Log.i(TAG, "loadConcerts onCompleted");
					}

					@Override
					public void onError(Throwable e) {
                        Log.i(TAG, "loadConcerts onError");
					}

					@Override
					public void onNext(Pair<List<Event>, MetroArea> eventsMetroAreaPair) {

						// Stored before branching because refreshConcertsData reads the field
						// rather than taking a parameter.
						DataManager.this.eventsMetroAreaPair = eventsMetroAreaPair;
						// With events, the state emission waits until refreshConcertsData has
						// matched them against allArtistMap as it stands at that moment; with
						// none, it is emitted here.
						if (eventsMetroAreaPair.first.size() > 0) {
                            Log.i(TAG, "loadConcerts onNext count = " + eventsMetroAreaPair.first.size()
									+ " for " + eventsMetroAreaPair.second);

							refreshConcertsData();
						} else {
                            // Emit even though we have no events
                            eventsMetroAreaStatePublishSubject.onNext(eventsMetroAreaPair);
                        }
					}
				});
	}

	/**
	 * Fetches the profile with the stored token, caches it on disk and pushes it to the UI.
	 */
	public void fetchUserProfile(final Context ctx) {
		progressIndicatorVisibilityObservable.onNext(true);
		loadingTextObservable.onNext(ctx.getString(R.string.progress_fetching_spotify_user));

		final Context context = ctx;

		SpotifyConcertService.userProfile(spotifyAccessToken)
				.doOnNext(new Action1<UserProfile>() {
					@Override
					public void call(UserProfile userProfile) {
                        Log.i("fetchUserProfile Running on -> " + Thread.currentThread().getName());
						// This doOnNext runs before the hop to the main thread, so the saved
						// profile already carries the token that fetchUserProfileDisk later
						// restores.
						userProfile.authToken = spotifyAccessToken; // cache the access token in the model
						spotifyUserProfile = userProfile;
						Db.getInstance().saveUserProfile(context, userProfile);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<UserProfile>() {
					@Override
					public void onCompleted() {
                        Log.i(TAG, "fetchUserProfile onCompleted");
                        // Completion is signalled separately from the data, which arrives through
                        // onNext.
                        userProfileCompletedObservable.onNext(null);
					}

					@Override
					public void onError(Throwable e) {
                        Log.i(TAG, "fetchUserProfile onError");
						// Only the error path hides the progress indicator here; completion leaves
						// it as it is.
						progressIndicatorVisibilityObservable.onNext(false);
                        userProfileErrorObservable.onNext(null);
					}

					@Override
					public void onNext(UserProfile spotifyUser) {
                        Log.i(TAG, "fetchUserProfile onNext - " + spotifyUser.display_name);
						userProfileObservable.onNext(spotifyUser);
                        userProfileStateObservable.onNext(spotifyUser);
					}
				});
	}

	/**
	 * Turns on the downloading and progress flags, then builds one category of followed artists
	 * not already in allArtists.
	 */
	public void fetchFollowingArtists(final Context ctx) {
		isDownloadingPublishSubject.onNext(true);
		progressIndicatorVisibilityObservable.onNext(true);
		loadingTextObservable.onNext(ctx.getString(R.string.progress_fetching_following_artists));

		final Context context = ctx;

		SpotifyConcertService.followingArtists(spotifyAccessToken)
			.doOnNext(new Action1<FollowingArtistsResponse>() {
					@Override
					public void call(FollowingArtistsResponse artistsResponse) {
                        Log.i("fetchFollowingArtists (1) Running on -> " + Thread.currentThread().getName());
					}
				})
			.flatMap(new Func1<FollowingArtistsResponse, Observable<Artist>>() {
				@Override
				public Observable<Artist> call(FollowingArtistsResponse followingArtistsResponse) {
					// Flattens the response into single artists so each can be checked by the
					// filter.
					return Observable.from(followingArtistsResponse.following.artists);
				}
			}).filter(new Func1<Artist, Boolean>() {
				@Override
				public Boolean call(Artist artist) {
					// The filter also appends to the shared allArtists list, so an artist appears
					// in only the first category that sees it. Example: following gives A and B,
					// then top gives B and C, so the top category holds only C.
					if (!allArtists.contains(artist)) {
						allArtists.add(artist);
						return true;
					} else {
						return false;
					}
				}
			}).toList()
			.map(new Func1<List<Artist>, CategorizedArtist>() {
				// toList waits for the whole stream, so this runs once; if every artist was a
				// duplicate the list is empty.
				@Override
				public CategorizedArtist call(List<Artist> artists) {
					CategorizedArtist categorizedArtist = new CategorizedArtist();
					categorizedArtist.name = context.getString(R.string.header_following_artists);
					categorizedArtist.artists = artists;
					return categorizedArtist;
				}
			})
				.doOnNext(new Action1<CategorizedArtist>() {
					@Override
					public void call(CategorizedArtist categorizedArtist) {
                        Log.i("fetchFollowingArtists (2) Running on -> " + Thread.currentThread().getName());
					}
				})
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<CategorizedArtist>() {
				@Override
				public void call(CategorizedArtist categorizedArtist) {
                    Log.i(TAG, "FollowingArtists CATEGORIZED -> " + categorizedArtist);
					// An empty category is still emitted to subscribers but is not stored.
					if (categorizedArtist.artists.size() > 0) {
						allCategorizedArtists.add(categorizedArtist);
					}
					followingCategorizedArtistPublishSubject.onNext(categorizedArtist);
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
                    Log.i(TAG, "fetchFollowingArtists onError");
					progressIndicatorVisibilityObservable.onNext(false);
				}
			});
	}

	/**
	 * Same pipeline as fetchFollowingArtists with a different header; it updates only the loading
	 * text, not the downloading or progress flags.
	 */
	public void fetchTopArtists(final Context ctx) {
		loadingTextObservable.onNext(ctx.getString(R.string.progress_fetching_top_artists));
		final Context context = ctx;

		SpotifyConcertService.topArtists(spotifyAccessToken)
				.doOnNext(new Action1<TopArtistsResponse>() {
					@Override
					public void call(TopArtistsResponse artistsResponse) {
                        Log.i("fetchTopArtists (1) Running on -> " + Thread.currentThread().getName());
					}
				})
				.flatMap(new Func1<TopArtistsResponse, Observable<Artist>>() {
					@Override
					public Observable<Artist> call(TopArtistsResponse topArtistsResponse) {
						return Observable.from(topArtistsResponse.artists);
					}
				}).filter(new Func1<Artist, Boolean>() {
					@Override
					public Boolean call(Artist artist) {
						// Shares allArtists with the following step, so whichever chain reaches an
						// artist first keeps it.
						if (!allArtists.contains(artist)) {
							allArtists.add(artist);
							return true;
						} else {
							return false;
						}
					}
				}).toList()
                .map(new Func1<List<Artist>, CategorizedArtist>() {
                    @Override
                    public CategorizedArtist call(List<Artist> artists) {
                        CategorizedArtist categorizedArtist = new CategorizedArtist();
                        categorizedArtist.name = context.getString(R.string.header_top_artists);
                        categorizedArtist.artists = artists;
                        return categorizedArtist;
                    }
                })
                .doOnNext(new Action1<CategorizedArtist>() {
                    @Override
                    public void call(CategorizedArtist categorizedArtist) {
                        Log.i("fetchTopArtists (2) Running on -> " + Thread.currentThread().getName());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CategorizedArtist>() {
                    @Override
                    public void call(CategorizedArtist categorizedArtist) {
                        Log.i(TAG, "TopArtists CATEGORIZED -> " + categorizedArtist);
                        if (categorizedArtist.artists.size() > 0) {
                            allCategorizedArtists.add(categorizedArtist);
                        }
                        topCategorizedArtistPublishSubject.onNext(categorizedArtist);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.i(TAG, "fetchTopArtists onError");
                        progressIndicatorVisibilityObservable.onNext(false);
                    }
                });
	}

	/**
	 * Collects every playlist into allPlaylists; the track step starts only after the stream
	 * completes, and an error stops the chain there.
	 */
	public void fetchUserPlaylists(final Context ctx) {
		loadingTextObservable.onNext(ctx.getString(R.string.progress_fetching_playlists));
		final Context context = ctx;

		SpotifyConcertService.playlists(spotifyAccessToken, spotifyUserProfile)
				.subscribe(new Observer<Playlist>() {
					@Override
					public void onCompleted() {
                        Log.i(TAG, "getPlaylistFetchObserver onCompleted tempPlaylist size = " + allPlaylists.size());
						// Runs once all playlists are collected, so fetchPlaylistTracks sees the
						// complete list.
						fetchPlaylistTracks(context);
					}

					@Override
					public void onError(Throwable e) {
                        Log.i(TAG, "getPlaylistFetchObserver onError");
						progressIndicatorVisibilityObservable.onNext(false);
					}

                    @Override
                    public void onNext(Playlist playlist) {
                        Log.i(TAG, "getPlaylistFetchObserver onNext name = " + playlist.name);
                        // Appended without dedup; repeated runs accumulate until
                        // deepRefreshArtists replaces the list.
                        allPlaylists.add(playlist);
                    }
				});


	}

	/**
	 * Passes the collected playlists and allArtists to the service and turns each PlaylistArtists
	 * into a category named after its playlist.
	 */
	private void fetchPlaylistTracks(final Context ctx) {
		loadingTextObservable.onNext(ctx.getString(R.string.progress_fetching_playlists_artists));

		final Context context = ctx;

		SpotifyConcertService.userPlaylistArtists(context, spotifyAccessToken, spotifyUserProfile, allPlaylists, allArtists)
                .doOnNext(new Action1<List<PlaylistArtists>>() {
                    @Override
                    public void call(List<PlaylistArtists> playlistArtistsList) {
                        Log.i("fetchPlaylistTracks (1) Running on -> " + Thread.currentThread().getName());
                    }
                })
				.flatMap(new Func1<List<PlaylistArtists>, Observable<CategorizedArtist>>() {
					@Override
					public Observable<CategorizedArtist> call(List<PlaylistArtists> playlistArtistsList) {
						return Observable.from(playlistArtistsList).map(new Func1<PlaylistArtists, CategorizedArtist>() {
							@Override
							public CategorizedArtist call(PlaylistArtists playlistArtists) {
								CategorizedArtist categorizedArtist = new CategorizedArtist();
								categorizedArtist.name = playlistArtists.playlist.name;
								categorizedArtist.artists = playlistArtists.artists;
								// Only playlist categories get an external URL; following and top
								// categories leave it unset.
								categorizedArtist.externalURL = playlistArtists.playlist.external_urls.spotify;
								return categorizedArtist;
							}
						});
					}
				})
                .doOnNext(new Action1<CategorizedArtist>() {
                    @Override
                    public void call(CategorizedArtist categorizedArtist) {
                        Log.i("fetchPlaylistTracks (2) Running on -> " + Thread.currentThread().getName());
                    }
                })
				.toList()
				.observeOn(Schedulers.newThread())
				.doOnNext(new Action1<List<CategorizedArtist>>() {
					@Override
					public void call(List<CategorizedArtist> categorizedArtists) {
                        Log.i(TAG, "PlaylistTracks CATEGORIZED -> " + categorizedArtists);
						// Playlist categories are appended after any following or top ones, then
						// the whole list is saved, so the disk holds every category.
						allCategorizedArtists.addAll(categorizedArtists);
						Db.getInstance().saveCategorizedArtists(context, allCategorizedArtists);
					}
				})
				.subscribe(new Action1<List<CategorizedArtist>>() {
							   @Override
							   public void call(List<CategorizedArtist> categorizedArtists) {
								   // Rebuilds the name map and notifies subscribers once the
								   // categories are saved.
								   postAllArtistsDataFetch();
							   }
						   }, new Action1<Throwable>() {
							   @Override
							   public void call(Throwable e) {
								   Log.i(TAG, "fetchPlaylistTracks onError");
								   progressIndicatorVisibilityObservable.onNext(false);
							   }
						   }
				);
	}

	/**
	 * Walks every artist of the current categories and fills allArtistMap on the main thread. The
	 * map is not cleared first, so entries from earlier runs remain until deepRefreshArtists, and
	 * two artists whose names differ only in case, such as "Muse" and "muse", leave only the later
	 * one.
	 */
	private void postAllArtistsDataFetch() {
		// Index every categorized artist by lower-case name, then notify subscribers
		Observable.from(allCategorizedArtists)
				.flatMap(new Func1<CategorizedArtist, Observable<Artist>>() {
					@Override
					public Observable<Artist> call(CategorizedArtist categorizedArtist) {
						return Observable.from(categorizedArtist.artists);
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Artist>() {
					@Override
					public void onCompleted() {
						// Emits the map, the category list on both list subjects, and clears the
						// downloading flag, in that order.
						allArtistMapPublishSubject.onNext(allArtistMap);
						playlistCategorizedArtistPublicSubject.onNext(allCategorizedArtists);
                        playlistCategorizedArtistStatePublicSubject.onNext(allCategorizedArtists);
						isDownloadingPublishSubject.onNext(false);
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Artist artist) {
                        // toLowerCase() uses the default locale, and matching in
                        // refreshConcertsData lowercases the same way.
                        allArtistMap.put(artist.name.toLowerCase(), artist);
					}
				});
	}

    private void refreshConcertsData() {
        // On the main thread, where postAllArtistsDataFetch writes allArtistMap
        Observable.from(eventsMetroAreaPair.first).subscribeOn(AndroidSchedulers.mainThread())
                // filter out non relevant events from Db
                .filter(new Func1<Event, Boolean>() {
                    // Keeps events that start exactly at midnight today or later than now. Example
                    // at 15:00: an event stamped 00:00 today stays, one at 14:00 today is dropped,
                    // one tomorrow at 20:00 stays.
                    @Override
                    public Boolean call(Event event) {
                        // only upcoming concerts or today concerts that haven't yet occured
                        return event.start.getDateTime().isEqual(DateTime.now().toLocalDate().toDateTimeAtStartOfDay())
                                || event.start.getDateTime().isAfter(DateTime.now());

                    }
                })
                        // keep events where one of the user's artists performs
                .filter(new Func1<Event, Boolean>() {
                    @Override
                    public Boolean call(Event event) {
                        // counter tracks the index of the performance being checked so the match
                        // can be found again in the map step.
                        int counter = 0;
                        boolean found = false;
                        for(Performance performance:event.performance) {
                            if (allArtistMap.containsKey(performance.artist.displayName.toLowerCase())) {
                               found = true;
                                // remember which performance matched
                                event.userArtist = counter;
                                // The first matching performer wins. Example: performances [X, Y,
                                // Z] with only Y and Z in the map gives userArtist = 1.
                                break;
                            }
                            counter+= 1;
                        }

                        // Events with no performer in allArtistMap are dropped.
                        return found;
                    }
                })
                        // pair the matching artist with its event
                .map(new Func1<Event, Pair<Artist, Event>>() {
                    @Override
                    public Pair<Artist, Event> call(Event event) {
                        // Looks the matched artist up again through the stored index, so the pair
                        // holds the map's Artist; the Event objects themselves keep the userArtist
                        // value written by the filter.
                        Pair<Artist, Event> artistEventPair
                                = new Pair<>(allArtistMap.get(event.performance.get(event.userArtist)
                                .displayName.toLowerCase()), event);

                        return artistEventPair;
                    }
                })
                .doOnNext(new Action1<Pair<Artist, Event>>() {
                    @Override
                    public void call(Pair<Artist, Event> artistEventPair) {
                        Log.i("refreshConcertsData (1) Running on -> " + Thread.currentThread().getName());
                    }
                })
                .doOnNext(new Action1<Pair<Artist, Event>>() {
                    @Override
                    public void call(Pair<Artist, Event> artistEventPair) {
                        Log.i("refreshConcertsData (2) Running on -> " + Thread.currentThread().getName());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Pair<Artist, Event>>>() {
                    @Override
                    public void call(List<Pair<Artist, Event>> artistEventList) {
                        // The list may be empty; both subjects still emit.
                        Log.i(TAG, "refreshConcertsData List size = " + artistEventList.size());
                        allArtistEventPublishSubject.onNext(artistEventList);

                        // Emits the stored pair with all its events, not the filtered list.
                        eventsMetroAreaStatePublishSubject.onNext(eventsMetroAreaPair);
                    }
                });
	}

	/*
    // Concerts related
     */

	public void fetchMetroArea(final Context ctx, Location location) {
		// Searches metro areas by the location's latitude and longitude, publishes the first
		// result and then fetches its concerts; on error the concert text is reset to an empty
		// string.
		concertTextPublishSubject.onNext(ctx.getString(R.string.progress_searching_metrocode));

		final Context context = ctx;

		SpotifyConcertService.searchMetroArea(location.getLatitude(), location.getLongitude())
				.subscribe(new Observer<LocationSearchResponse>() {
					@Override
					public void onCompleted() {
                        Log.i(TAG, "fetchAreaCode onCompleted");
					}

					@Override
					public void onError(Throwable e) {
                        Log.i(TAG, "fetchAreaCode onError");
						concertTextPublishSubject.onNext("");
					}
					@Override
					public void onNext(LocationSearchResponse locationSearchResponse) {
                        Log.i(TAG, "fetchAreaCode onNext totalEntries = " + locationSearchResponse.resultsPage.totalEntries);
						// Only the first location result is used. An empty result list throws here,
						// which ends in onError.
						MetroArea metroArea = locationSearchResponse.resultsPage.results.location.get(0).metroArea;
						// The area is published before its concert search begins.
						currentMetroAreaPublishSubject.onNext(metroArea);
                        Log.i(TAG, "fetchAreaCode onNext metroArea = " + metroArea.displayName + ", id = " + metroArea.id);
						fetchConcerts(context, metroArea);
					}
				});
	}

	/**
	 * Hands the current allArtistMap to the service for matching. The downloading flag is cleared
	 * only on completion, not on error.
	 */
	private void fetchConcerts(final Context ctx, MetroArea metroArea) {
		isDownloadingPublishSubject.onNext(true);
		concertTextPublishSubject.onNext(ctx.getString(R.string.progress_searching_concerts, metroArea.displayName));

		final Context context = ctx;

		SpotifyConcertService.concerts(context, allArtistMap, metroArea, new Observer<List<Pair<Artist, Event>>>() {
			@Override
			public void onCompleted() {
                Log.i(TAG, "fetchConcerts onCompleted");
				isDownloadingPublishSubject.onNext(false);
			}

			@Override
			public void onError(Throwable e) {
                Log.i(TAG, "fetchConcerts onError");
			}

			@Override
			public void onNext(List<Pair<Artist, Event>> artistEventList) {
                Log.i(TAG, "fetchConcerts onNext -> concerts found = " + artistEventList.size());
				// Replaces the previous list instead of merging with it.
				currentArtistEventList = artistEventList;
				allArtistEventPublishSubject.onNext(currentArtistEventList);
			}
		});
	}


	/*
    // SongKick artist calls
     */

	public void fetchSongKickArtistCalendar(Context ctx, Artist artist) {
		// Searches SongKick by the Spotify artist's name; a found artist is published and its
		// calendar fetched, while an error publishes null.
		progressIndicatorVisibilityObservable.onNext(true);
		loadingTextObservable.onNext(ctx.getString(R.string.progress_fetching_artist_songkick));

		final Context context = ctx;

		SpotifyConcertService.searchSongKickArtist(artist.name, new Observer<name.welnetro.android.spoticon.data.songkick.Artist>() {
			@Override
			public void onCompleted() {
                Log.i(TAG, "fetchSongKickArtistCalendar onCompleted");
			}

			@Override
			public void onError(Throwable e) {
                Log.i(TAG, "fetchSongKickArtistCalendar onError");
				progressIndicatorVisibilityObservable.onNext(false);
				songkickArtistEventPublishSubject.onNext(null);
			}

			@Override
			public void onNext(name.welnetro.android.spoticon.data.songkick.Artist artist) {
                Log.i(TAG, "fetchSongKickArtistCalendar onNext");
				// Progress is hidden first, and doArtistCalendarRefresh shows it again for the
				// calendar step.
				progressIndicatorVisibilityObservable.onNext(false);
				songkickArtistEventPublishSubject.onNext(artist);
				// A null result is still published but skips the calendar fetch.
				if (artist != null) {
					doArtistCalendarRefresh(context, artist);
				}
			}
		});

	}

	/**
	 * Fetches the calendar by SongKick artist id and publishes its event list; the progress
	 * indicator is hidden only when a response arrives.
	 */
	private void doArtistCalendarRefresh(final Context ctx, name.welnetro.android.spoticon.data.songkick.Artist artist) {
		progressIndicatorVisibilityObservable.onNext(true);
		loadingTextObservable.onNext(ctx.getString(R.string.progress_fetching_concerts_songkick, artist.displayName));

		SpotifyConcertService.artistCalendar(artist.id, new Observer<ConcertsResponse>() {
			@Override
			public void onCompleted() {
                Log.i("artistCalendar onCompleted");
			}

			@Override
			public void onError(Throwable e) {
                Log.i("artistCalendar onError");
			}

			@Override
			public void onNext(ConcertsResponse concertsResponse) {
                Log.i("artistCalendar onNext concerts count = " + concertsResponse.resultsPage.totalEntries);
				progressIndicatorVisibilityObservable.onNext(false);
				songkickArtistCalendarEventPublishSubject.onNext(concertsResponse.resultsPage.results.events);
			}
		});
	}

}

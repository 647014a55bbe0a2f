package name.welnetro.android.spoticon.service;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.welnetro.android.spoticon.data.Db;
import name.welnetro.android.spoticon.data.songkick.ArtistSearchResponse;
import name.welnetro.android.spoticon.data.songkick.ConcertsResponse;
import name.welnetro.android.spoticon.data.songkick.Event;
import name.welnetro.android.spoticon.data.songkick.LocationSearchResponse;
import name.welnetro.android.spoticon.data.songkick.MetroArea;
import name.welnetro.android.spoticon.data.spotify.Artist;
import name.welnetro.android.spoticon.data.spotify.ArtistsResponse;
import name.welnetro.android.spoticon.data.spotify.FollowingArtistsResponse;
import name.welnetro.android.spoticon.data.spotify.Playlist;
import name.welnetro.android.spoticon.data.spotify.PlaylistArtists;
import name.welnetro.android.spoticon.data.spotify.PlaylistTrack;
import name.welnetro.android.spoticon.data.spotify.PlaylistTracksResponse;
import name.welnetro.android.spoticon.data.spotify.PlaylistsResponse;
import name.welnetro.android.spoticon.data.spotify.TopArtistsResponse;
import name.welnetro.android.spoticon.data.spotify.UserProfile;
import name.welnetro.android.spoticon.utils.Utils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Calls the Spotify Web API and the Songkick API. Every call runs on the io scheduler; the methods
 * that take an Observer deliver to it on the main thread.
 *
 * Settings (Java system properties): spoticon.spotify.url and spoticon.songkick.url, the base
 * URLs, and spoticon.songkick.apikey, the Songkick key.
 */
public class SpotifyConcertService {

    private static final int ARTISTS_PER_CALL = 50;

    interface SpotifyApi {
        @GET("me")
        Observable<UserProfile> userProfile(@Header("Authorization") String authorization);

        @GET("me/following?type=artist&limit=50")
        Observable<FollowingArtistsResponse> followingArtists(@Header("Authorization") String authorization);

        @GET("me/top/artists?limit=50")
        Observable<TopArtistsResponse> topArtists(@Header("Authorization") String authorization);

        @GET("users/{id}/playlists?limit=50")
        Observable<PlaylistsResponse> playlists(@Header("Authorization") String authorization, @Path("id") String userId);

        @GET("playlists/{id}/tracks")
        Observable<PlaylistTracksResponse> playlistTracks(@Header("Authorization") String authorization, @Path("id") String playlistId, @Query("offset") int offset);

        @GET("artists")
        Observable<ArtistsResponse> artists(@Header("Authorization") String authorization, @Query("ids") String ids);
    }

    interface SongKickApi {
        @GET("search/locations.json")
        Observable<LocationSearchResponse> searchLocation(@Query("location") String location, @Query("apikey") String apiKey);

        @GET("metro_areas/{id}/calendar.json")
        Observable<ConcertsResponse> metroAreaCalendar(@Path("id") long metroAreaId, @Query("page") int page, @Query("apikey") String apiKey);

        @GET("search/artists.json")
        Observable<ArtistSearchResponse> searchArtist(@Query("query") String name, @Query("apikey") String apiKey);

        @GET("artists/{id}/calendar.json")
        Observable<ConcertsResponse> artistCalendar(@Path("id") long artistId, @Query("page") int page, @Query("apikey") String apiKey);
    }

    private static <T> T api(String baseUrl, Class<T> type) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(type);
    }

    private static SpotifyApi spotify() {
        return api(System.getProperty("spoticon.spotify.url", "https://api.spotify.com/v1/"), SpotifyApi.class);
    }

    private static SongKickApi songKick() {
        return api(System.getProperty("spoticon.songkick.url", "https://api.songkick.com/api/3.0/"), SongKickApi.class);
    }

    private static String songKickApiKey() {
        return System.getProperty("spoticon.songkick.apikey", "");
    }

    private static String bearer(String accessToken) {
        return "Bearer " + accessToken;
    }

    public static Observable<UserProfile> userProfile(String accessToken) {
        return spotify().userProfile(bearer(accessToken));
    }

    public static Observable<FollowingArtistsResponse> followingArtists(String accessToken) {
        return spotify().followingArtists(bearer(accessToken));
    }

    public static Observable<TopArtistsResponse> topArtists(String accessToken) {
        return spotify().topArtists(bearer(accessToken));
    }

    public static Observable<Playlist> playlists(String accessToken, UserProfile userProfile) {
        return spotify().playlists(bearer(accessToken), userProfile.id)
                .flatMap(new Func1<PlaylistsResponse, Observable<Playlist>>() {
                    @Override
                    public Observable<Playlist> call(PlaylistsResponse playlistsResponse) {
                        return Observable.from(playlistsResponse.playlists);
                    }
                });
    }

    /**
     * Gives each playlist, in order, the artists of its tracks that are not in allArtists yet,
     * adding them there, as full artist objects.
     */
    public static Observable<List<PlaylistArtists>> userPlaylistArtists(Context ctx, String accessToken, UserProfile userProfile,
                                                                       List<Playlist> playlists, final List<Artist> allArtists) {
        final SpotifyApi spotify = spotify();
        final String authorization = bearer(accessToken);

        return Observable.from(playlists)
                .concatMap(new Func1<Playlist, Observable<PlaylistArtists>>() {
                    @Override
                    public Observable<PlaylistArtists> call(final Playlist playlist) {
                        return playlistTracks(spotify, authorization, playlist)
                                .filter(new Func1<Artist, Boolean>() {
                                    @Override
                                    public Boolean call(Artist artist) {
                                        if (!allArtists.contains(artist)) {
                                            allArtists.add(artist);
                                            return true;
                                        }
                                        return false;
                                    }
                                })
                                .toList()
                                .concatMap(new Func1<List<Artist>, Observable<Artist>>() {
                                    @Override
                                    public Observable<Artist> call(List<Artist> artists) {
                                        return Observable.from(Utils.splitIntoParts(artists, ARTISTS_PER_CALL))
                                                .concatMap(new Func1<List<Artist>, Observable<Artist>>() {
                                                    @Override
                                                    public Observable<Artist> call(List<Artist> part) {
                                                        return spotify.artists(authorization, Utils.buildCommaSeparatedArtists(part))
                                                                .flatMap(new Func1<ArtistsResponse, Observable<Artist>>() {
                                                                    @Override
                                                                    public Observable<Artist> call(ArtistsResponse artistsResponse) {
                                                                        return Observable.from(artistsResponse.artists);
                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                })
                                .toList()
                                .map(new Func1<List<Artist>, PlaylistArtists>() {
                                    @Override
                                    public PlaylistArtists call(List<Artist> artists) {
                                        PlaylistArtists playlistArtists = new PlaylistArtists();
                                        playlistArtists.playlist = playlist;
                                        playlistArtists.artists = artists;
                                        return playlistArtists;
                                    }
                                });
                    }
                })
                .toList();
    }

    /**
     * The artists of every track of a playlist, page after page.
     */
    private static Observable<Artist> playlistTracks(final SpotifyApi spotify, final String authorization, final Playlist playlist) {
        return spotify.playlistTracks(authorization, playlist.id, 0)
                .concatMap(new Func1<PlaylistTracksResponse, Observable<PlaylistTracksResponse>>() {
                    @Override
                    public Observable<PlaylistTracksResponse> call(final PlaylistTracksResponse first) {
                        int pages = (first.total + first.limit - 1) / first.limit;
                        return Observable.range(1, Math.max(pages - 1, 0))
                                .concatMap(new Func1<Integer, Observable<PlaylistTracksResponse>>() {
                                    @Override
                                    public Observable<PlaylistTracksResponse> call(Integer page) {
                                        return spotify.playlistTracks(authorization, playlist.id, page * first.limit);
                                    }
                                })
                                .startWith(first);
                    }
                })
                .concatMap(new Func1<PlaylistTracksResponse, Observable<PlaylistTrack>>() {
                    @Override
                    public Observable<PlaylistTrack> call(PlaylistTracksResponse playlistTracksResponse) {
                        return Observable.from(playlistTracksResponse.playlistTracks);
                    }
                })
                .concatMap(new Func1<PlaylistTrack, Observable<Artist>>() {
                    @Override
                    public Observable<Artist> call(PlaylistTrack playlistTrack) {
                        return Observable.from(playlistTrack.track.artists);
                    }
                });
    }

    public static Observable<LocationSearchResponse> searchMetroArea(double latitude, double longitude) {
        return songKick().searchLocation("geo:" + latitude + "," + longitude, songKickApiKey());
    }

    /**
     * Saves the metro area's whole calendar, then hands on the events where one of the user's
     * artists performs, each paired with that artist.
     */
    public static void concerts(final Context ctx, final HashMap<String, Artist> allArtistMap, final MetroArea metroArea,
                                Observer<List<Pair<Artist, Event>>> observer) {
        final SongKickApi songKick = songKick();
        final String apiKey = songKickApiKey();

        allPages(new Func1<Integer, Observable<ConcertsResponse>>() {
            @Override
            public Observable<ConcertsResponse> call(Integer page) {
                return songKick.metroAreaCalendar(metroArea.id, page, apiKey);
            }
        }).map(new Func1<ConcertsResponse, List<Pair<Artist, Event>>>() {
            @Override
            public List<Pair<Artist, Event>> call(ConcertsResponse concertsResponse) {
                List<Event> events = concertsResponse.resultsPage.results.events;
                Db.getInstance().saveConcerts(ctx, events, metroArea);

                List<Pair<Artist, Event>> artistEventList = new ArrayList<>();
                for (Event event : events) {
                    for (int i = 0; i < event.performance.size(); i++) {
                        Artist artist = allArtistMap.get(event.performance.get(i).artist.displayName.toLowerCase());
                        if (artist != null) {
                            event.userArtist = i;
                            artistEventList.add(new Pair<>(artist, event));
                            break;
                        }
                    }
                }
                return artistEventList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Hands on the first artist Songkick finds under that name, or null.
     */
    public static void searchSongKickArtist(String name, Observer<name.welnetro.android.spoticon.data.songkick.Artist> observer) {
        songKick().searchArtist(name, songKickApiKey())
                .map(new Func1<ArtistSearchResponse, name.welnetro.android.spoticon.data.songkick.Artist>() {
                    @Override
                    public name.welnetro.android.spoticon.data.songkick.Artist call(ArtistSearchResponse artistSearchResponse) {
                        List<name.welnetro.android.spoticon.data.songkick.Artist> artists = artistSearchResponse.resultsPage.results.artist;
                        return artists != null && artists.size() > 0 ? artists.get(0) : null;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static void artistCalendar(final long artistId, Observer<ConcertsResponse> observer) {
        final SongKickApi songKick = songKick();
        final String apiKey = songKickApiKey();

        allPages(new Func1<Integer, Observable<ConcertsResponse>>() {
            @Override
            public Observable<ConcertsResponse> call(Integer page) {
                return songKick.artistCalendar(artistId, page, apiKey);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Fetches every page of a calendar and gives one response holding all of their events. An
     * empty page has no event list, so the list may start empty.
     */
    private static Observable<ConcertsResponse> allPages(final Func1<Integer, Observable<ConcertsResponse>> page) {
        return page.call(1).concatMap(new Func1<ConcertsResponse, Observable<ConcertsResponse>>() {
            @Override
            public Observable<ConcertsResponse> call(ConcertsResponse first) {
                ConcertsResponse.ResultsPage resultsPage = first.resultsPage;
                if (resultsPage.results.events == null) {
                    resultsPage.results.events = new ArrayList<>();
                }
                int pages = (resultsPage.totalEntries + resultsPage.perPage - 1) / resultsPage.perPage;
                return Observable.range(2, Math.max(pages - 1, 0)).concatMap(page)
                        .reduce(first, new Func2<ConcertsResponse, ConcertsResponse, ConcertsResponse>() {
                            @Override
                            public ConcertsResponse call(ConcertsResponse all, ConcertsResponse next) {
                                all.resultsPage.results.events.addAll(next.resultsPage.results.events);
                                return all;
                            }
                        });
            }
        });
    }
}

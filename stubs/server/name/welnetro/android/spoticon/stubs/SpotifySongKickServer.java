/*
 * Serves canned Spotify Web API and Songkick JSON over loopback HTTP from a data file, counting
 * event days from today, where the real services give fixed dates.
 */
package name.welnetro.android.spoticon.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Spotify Web API v1 and the Songkick API 3.0, which can't be reached here: a
 * small HTTP server on this machine's loopback address serving the endpoints that
 * SpotifyConcertService calls, worked out from a data file (stubs/sample-data.json). Event days in
 * the data count from today.
 */
public class SpotifySongKickServer {

    private static final Pattern USER_PLAYLISTS = Pattern.compile("users/([^/]+)/playlists");
    private static final Pattern PLAYLIST_TRACKS = Pattern.compile("playlists/([^/]+)/tracks");
    private static final Pattern METRO_AREA_CALENDAR = Pattern.compile("metro_areas/(\\d+)/calendar\\.json");
    private static final Pattern ARTIST_CALENDAR = Pattern.compile("artists/(\\d+)/calendar\\.json");

    private final HttpServer server;
    private final JsonObject spotify;
    private final JsonObject songKick;

    public SpotifySongKickServer(String dataFile) throws IOException {
        JsonObject data;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        spotify = data.getAsJsonObject("spotify");
        songKick = data.getAsJsonObject("songkick");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/spotify/v1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                respond(exchange, spotify(path(exchange, "/spotify/v1/"), query, exchange.getRequestHeaders().getFirst("Authorization")));
            }
        });
        server.createContext("/songkick/api/3.0/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, songKick(path(exchange, "/songkick/api/3.0/"), query(exchange)));
            }
        });
        server.start();
    }

    /**
     * Points the app's settings (SpotifyConcertService's system properties) at this server.
     */
    public void pointSettingsHere() {
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        System.setProperty("spoticon.spotify.url", base + "/spotify/v1/");
        System.setProperty("spoticon.songkick.url", base + "/songkick/api/3.0/");
        System.setProperty("spoticon.songkick.apikey", songKick.get("apikey").getAsString());
    }

    public void stop() {
        server.stop(0);
    }

    private static class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    // Spotify

    private Reply spotify(String path, Map<String, String> query, String authorization) {
        JsonObject user = null;
        for (JsonElement candidate : spotify.getAsJsonArray("users")) {
            if (("Bearer " + candidate.getAsJsonObject().get("token").getAsString()).equals(authorization)) {
                user = candidate.getAsJsonObject();
            }
        }
        if (user == null) {
            return spotifyError(401, "Invalid access token");
        }

        Matcher matcher;
        if (path.equals("me")) {
            return new Reply(200, user.get("profile"));
        } else if (path.equals("me/following")) {
            // Unlike the real Web API, which gives an after cursor and a next URL while more
            // followed artists remain, cursors is empty here, next is always null, and the
            // type=artist parameter that the real endpoint requires is not checked.
            JsonObject artists = artistsPage(user.getAsJsonArray("following"), query);
            artists.add("cursors", new JsonObject());
            JsonObject body = new JsonObject();
            body.add("artists", artists);
            return new Reply(200, body);
        } else if (path.equals("me/top/artists")) {
            // The real top-artists endpoint honours an offset parameter; this stub ignores it,
            // always starts at the first artist and reports offset 0.
            JsonObject body = artistsPage(user.getAsJsonArray("top"), query);
            body.addProperty("offset", 0);
            return new Reply(200, body);
        } else if ((matcher = USER_PLAYLISTS.matcher(path)).matches()) {
            return userPlaylists(matcher.group(1), query);
        } else if ((matcher = PLAYLIST_TRACKS.matcher(path)).matches()) {
            return playlistTracks(matcher.group(1), query);
        } else if (path.equals("artists")) {
            String[] ids = query.containsKey("ids") ? query.get("ids").split(",") : new String[0];
            if (ids.length == 0 || ids.length > 50) {
                return spotifyError(400, "Bad request: between 1 and 50 ids");
            }
            JsonArray artists = new JsonArray();
            for (String id : ids) {
                JsonObject artist = byId(spotify.getAsJsonArray("artists"), id);
                artists.add(artist != null ? fullArtist(artist) : JsonNull.INSTANCE);
            }
            JsonObject body = new JsonObject();
            body.add("artists", artists);
            return new Reply(200, body);
        }
        return spotifyError(404, "Service not found");
    }

    private JsonObject artistsPage(JsonArray ids, Map<String, String> query) {
        int limit = intParam(query, "limit", 20);
        JsonArray items = new JsonArray();
        for (int i = 0; i < ids.size() && i < limit; i++) {
            items.add(fullArtist(byId(spotify.getAsJsonArray("artists"), ids.get(i).getAsString())));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("total", ids.size());
        page.addProperty("limit", limit);
        page.add("next", JsonNull.INSTANCE);
        return page;
    }

    private Reply userPlaylists(String userId, Map<String, String> query) {
        JsonObject owner = null;
        for (JsonElement user : spotify.getAsJsonArray("users")) {
            JsonObject profile = user.getAsJsonObject().getAsJsonObject("profile");
            if (profile.get("id").getAsString().equals(userId)) {
                owner = user.getAsJsonObject();
            }
        }
        if (owner == null) {
            return spotifyError(404, "No such user");
        }
        JsonArray ids = owner.getAsJsonArray("playlists");
        int offset = intParam(query, "offset", 0);
        int limit = intParam(query, "limit", 20);
        JsonArray items = new JsonArray();
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            JsonObject playlist = byId(spotify.getAsJsonArray("playlists"), ids.get(i).getAsString());
            String id = playlist.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", playlist.get("name").getAsString());
            // href is a bare path here, where the real API gives a full https URL.
            item.addProperty("href", "/v1/playlists/" + id);
            item.addProperty("uri", "spotify:playlist:" + id);
            item.add("external_urls", externalUrls("playlist", id));
            JsonObject playlistOwner = new JsonObject();
            playlistOwner.addProperty("id", playlist.get("owner").getAsString());
            item.add("owner", playlistOwner);
            JsonObject tracks = new JsonObject();
            tracks.addProperty("total", playlist.getAsJsonArray("tracks").size());
            item.add("tracks", tracks);
            items.add(item);
        }
        return offsetPage(items, ids.size(), limit, offset);
    }

    private Reply playlistTracks(String playlistId, Map<String, String> query) {
        JsonObject playlist = byId(spotify.getAsJsonArray("playlists"), playlistId);
        if (playlist == null) {
            return spotifyError(404, "Not found");
        }
        JsonArray tracks = playlist.getAsJsonArray("tracks");
        int offset = intParam(query, "offset", 0);
        // Without a limit, tracks are paged by the data file's tracksPerPage, where the real
        // playlist-tracks endpoint defaults to 100.
        int limit = intParam(query, "limit", spotify.get("tracksPerPage").getAsInt());
        JsonArray items = new JsonArray();
        for (int i = offset; i < tracks.size() && i < offset + limit; i++) {
            JsonObject track = tracks.get(i).getAsJsonObject();
            JsonArray artists = new JsonArray();
            for (JsonElement artistId : track.getAsJsonArray("artists")) {
                JsonObject artist = byId(spotify.getAsJsonArray("artists"), artistId.getAsString());
                JsonObject simplified = new JsonObject();
                simplified.addProperty("id", artistId.getAsString());
                simplified.addProperty("name", artist.get("name").getAsString());
                simplified.addProperty("uri", "spotify:artist:" + artistId.getAsString());
                simplified.add("external_urls", externalUrls("artist", artistId.getAsString()));
                artists.add(simplified);
            }
            JsonObject fullTrack = new JsonObject();
            fullTrack.addProperty("name", track.get("name").getAsString());
            fullTrack.add("artists", artists);
            JsonObject item = new JsonObject();
            item.add("track", fullTrack);
            items.add(item);
        }
        return offsetPage(items, tracks.size(), limit, offset);
    }

    private Reply offsetPage(JsonArray items, int total, int limit, int offset) {
        JsonObject body = new JsonObject();
        body.add("items", items);
        body.addProperty("total", total);
        body.addProperty("limit", limit);
        body.addProperty("offset", offset);
        return new Reply(200, body);
    }

    private JsonObject fullArtist(JsonObject artist) {
        String id = artist.get("id").getAsString();
        JsonObject full = artist.deepCopy();
        full.addProperty("type", "artist");
        full.addProperty("uri", "spotify:artist:" + id);
        full.addProperty("href", "/v1/artists/" + id);
        full.add("external_urls", externalUrls("artist", id));
        // images is always empty here, unlike the real API, which lists the artist's pictures.
        full.add("images", new JsonArray());
        return full;
    }

    private static JsonObject externalUrls(String kind, String id) {
        JsonObject urls = new JsonObject();
        urls.addProperty("spotify", "https://open.spotify.com/" + kind + "/" + id);
        return urls;
    }

    private static Reply spotifyError(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Reply(status, body);
    }

    // Songkick

    private Reply songKick(String path, Map<String, String> query) {
        if (!songKick.get("apikey").getAsString().equals(query.get("apikey"))) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid or missing apikey");
            JsonObject resultsPage = new JsonObject();
            resultsPage.addProperty("status", "error");
            resultsPage.add("error", error);
            JsonObject body = new JsonObject();
            body.add("resultsPage", resultsPage);
            return new Reply(403, body);
        }

        Matcher matcher;
        if (path.equals("search/locations.json")) {
            String[] latLng = query.get("location").replace("geo:", "").split(",");
            final double lat = Double.parseDouble(latLng[0]);
            final double lng = Double.parseDouble(latLng[1]);
            List<JsonObject> metroAreas = list(songKick.getAsJsonArray("metroAreas"));
            Collections.sort(metroAreas, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                }
            });
            List<JsonObject> locations = new ArrayList<>();
            for (JsonObject metroArea : metroAreas) {
                JsonObject city = new JsonObject();
                city.addProperty("displayName", metroArea.get("displayName").getAsString());
                JsonObject location = new JsonObject();
                location.add("city", city);
                location.add("metroArea", metroArea(metroArea));
                locations.add(location);
            }
            return resultsPage("location", locations, query);
        } else if ((matcher = METRO_AREA_CALENDAR.matcher(path)).matches()) {
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : upcomingEvents()) {
                if (event.get("metroArea").getAsString().equals(matcher.group(1))) {
                    events.add(event(event));
                }
            }
            return resultsPage("event", events, query);
        } else if (path.equals("search/artists.json")) {
            List<JsonObject> artists = new ArrayList<>();
            for (JsonObject artist : list(songKick.getAsJsonArray("artists"))) {
                String name = artist.get("displayName").getAsString().toLowerCase(Locale.ROOT);
                if (name.contains(query.get("query").toLowerCase(Locale.ROOT))) {
                    artists.add(songKickArtist(artist));
                }
            }
            return resultsPage("artist", artists, query);
        } else if ((matcher = ARTIST_CALENDAR.matcher(path)).matches()) {
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : upcomingEvents()) {
                for (JsonElement performer : event.getAsJsonArray("performers")) {
                    if (performer.getAsString().equals(matcher.group(1))) {
                        events.add(event(event));
                    }
                }
            }
            return resultsPage("event", events, query);
        }
        return new Reply(404, new JsonObject());
    }

    /**
     * Events of today and later, soonest first.
     */
    private List<JsonObject> upcomingEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : list(songKick.getAsJsonArray("events"))) {
            if (event.get("day").getAsInt() >= 0) {
                events.add(event);
            }
        }
        Collections.sort(events, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(a.get("day").getAsInt(), b.get("day").getAsInt());
            }
        });
        return events;
    }

    private JsonObject event(JsonObject event) {
        LocalDate date = LocalDate.now().plusDays(event.get("day").getAsInt());
        JsonObject start = new JsonObject();
        start.addProperty("date", date.toString());
        if (event.has("time")) {
            LocalTime time = LocalTime.parse(event.get("time").getAsString());
            start.addProperty("time", time.toString());
            start.addProperty("datetime", date.atTime(time).atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")));
        }

        JsonArray performances = new JsonArray();
        JsonArray performers = event.getAsJsonArray("performers");
        for (int i = 0; i < performers.size(); i++) {
            JsonObject artist = songKickArtist(byId(songKick.getAsJsonArray("artists"), performers.get(i).getAsString()));
            JsonObject performance = new JsonObject();
            performance.addProperty("displayName", artist.get("displayName").getAsString());
            performance.addProperty("billing", i == 0 ? "headline" : "support");
            performance.addProperty("billingIndex", i + 1);
            performance.add("artist", artist);
            performances.add(performance);
        }

        JsonObject metroArea = byId(songKick.getAsJsonArray("metroAreas"), event.get("metroArea").getAsString());
        JsonObject venue = new JsonObject();
        boolean known = !event.get("venue").isJsonNull();
        venue.addProperty("displayName", known ? event.get("venue").getAsString() : "Unknown venue");
        venue.add("metroArea", metroArea(metroArea));
        JsonObject location = new JsonObject();
        location.addProperty("city", metroArea.get("displayName").getAsString() + ", " + metroArea.get("country").getAsString());

        JsonObject result = new JsonObject();
        result.addProperty("id", event.get("id").getAsLong());
        result.addProperty("type", event.has("type") ? event.get("type").getAsString() : "Concert");
        result.addProperty("uri", "https://www.songkick.com/concerts/" + event.get("id").getAsLong());
        result.addProperty("displayName", performances.get(0).getAsJsonObject().get("displayName").getAsString()
                + " at " + venue.get("displayName").getAsString() + " (" + date + ")");
        result.add("start", start);
        result.add("performance", performances);
        result.add("venue", venue);
        result.add("location", location);
        return result;
    }

    private static JsonObject songKickArtist(JsonObject artist) {
        JsonObject result = artist.deepCopy();
        result.addProperty("uri", "https://www.songkick.com/artists/" + artist.get("id").getAsLong());
        return result;
    }

    private static JsonObject metroArea(JsonObject metroArea) {
        JsonObject country = new JsonObject();
        country.addProperty("displayName", metroArea.get("country").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("id", metroArea.get("id").getAsLong());
        result.addProperty("displayName", metroArea.get("displayName").getAsString());
        result.add("country", country);
        return result;
    }

    private static double distance(JsonObject place, double lat, double lng) {
        return Math.hypot(place.get("lat").getAsDouble() - lat, place.get("lng").getAsDouble() - lng);
    }

    /**
     * One page of results, as Songkick pages them: an empty page has no list under results.
     */
    private Reply resultsPage(String key, List<JsonObject> items, Map<String, String> query) {
        int page = intParam(query, "page", 1);
        int perPage = intParam(query, "per_page", songKick.get("perPage").getAsInt());
        JsonObject results = new JsonObject();
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * perPage; i < items.size() && i < page * perPage; i++) {
            pageItems.add(items.get(i));
        }
        if (pageItems.size() > 0) {
            results.add(key, pageItems);
        }
        JsonObject resultsPage = new JsonObject();
        resultsPage.addProperty("status", "ok");
        resultsPage.add("results", results);
        resultsPage.addProperty("perPage", perPage);
        resultsPage.addProperty("page", page);
        resultsPage.addProperty("totalEntries", items.size());
        JsonObject body = new JsonObject();
        body.add("resultsPage", resultsPage);
        return new Reply(200, body);
    }

    // Plumbing

    private static JsonObject byId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonArray items) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement item : items) {
            list.add(item.getAsJsonObject());
        }
        return list;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
    }

    private static String path(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void respond(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

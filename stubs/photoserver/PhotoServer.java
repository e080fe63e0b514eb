/*
 * Photo server stand-in: the photo services' servers (Facebook Graph, Google photo feeds, Flickr)
 * cannot be reached here, so this small program serves a local folder of pictures in the forms the
 * app reads. Each sub-folder is an album; the pictures at the top of the folder are the ones the
 * user is tagged in. It listens on 127.0.0.1 only.
 *
 *   java -cp target/classes photoserver.PhotoServer <folder> <port>
 *
 * Graph: GET /graph/me/albums, /graph/<album id>/photos, /graph/me/photos (an access_token is
 * required). Google photo feeds (Atom): GET /picasa/user/<user>?kind=album and
 * /picasa/user/<user>/albumid/<album id>?kind=photo, which need an "Authorization: GoogleLogin
 * auth=<token>" header with a token the server accepts (further arguments of the command line),
 * and the open /picasa/featured. Flickr: the OAuth steps /flickr/oauth/request_token,
 * /flickr/oauth/authorize (which sends the browser back to the app's callback address) and
 * /flickr/oauth/access_token, with tokens of the server's own making; the REST methods
 * flickr.photosets.getList, flickr.photosets.getPhotos, flickr.favorites.getList,
 * flickr.people.getPhotosOf and flickr.photos.getRecent at /flickr/rest/ (JSON, for an issued
 * access token); the static photo links /flickr/static/<server>/<id>_<secret>.jpg. The pictures
 * themselves: GET /files/<path in the folder>.
 */
package photoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoServer
{
    private final File root;
    private final HttpServer server;
    private final Set<String> googleTokens = Collections.synchronizedSet(new HashSet<String>());
    /** Flickr request tokens to their callback and verifier, and the access tokens issued */
    private final Map<String, String[]> flickrRequests = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final Set<String> flickrAccessTokens = Collections.synchronizedSet(new HashSet<String>());

    private PhotoServer(File root, int port) throws IOException
    {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** serves the folder on the port, 0 for any free one */
    public static PhotoServer start(File root, int port) throws IOException
    {
        return new PhotoServer(root, port);
    }

    public static void main(String[] args) throws IOException
    {
        PhotoServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        for (int i = 2; i < args.length; i++)
            server.acceptGoogleToken(args[i]);
        System.out.println("Serving " + args[0] + " at " + server.url());
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** a token of a Google account that the feeds accept */
    public void acceptGoogleToken(String token)
    {
        googleTokens.add(token);
    }

    public void stop()
    {
        server.stop(0);
    }

    /** the albums: sub-folders holding pictures, by name */
    List<File> albums()
    {
        List<File> albums = new ArrayList<File>();
        File[] folders = root.listFiles(File::isDirectory);
        if (folders != null)
        {
            Arrays.sort(folders);
            for (File folder : folders)
                if (!pictures(folder).isEmpty())
                    albums.add(folder);
        }
        return albums;
    }

    static List<File> pictures(File folder)
    {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|gif)"));
        List<File> pictures = new ArrayList<File>(files == null ? Arrays.<File>asList() : Arrays.asList(files));
        pictures.sort(null);
        return pictures;
    }

    /** the path of a picture under /files/ */
    String fileUrl(File picture)
    {
        return url() + "files/" + root.toPath().relativize(picture.toPath()).toString().replace(" ", "%20");
    }

    static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            if (path.startsWith("/files/"))
            {
                File picture = new File(root, path.substring("/files/".length()));
                if (picture.isFile() && picture.getCanonicalPath().startsWith(root.getCanonicalPath()))
                    send(exchange, 200, "image/jpeg", Files.readAllBytes(picture.toPath()));
                else
                    send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
            }
            else if (path.startsWith("/graph/"))
                graph(exchange, path.substring("/graph/".length()));
            else if (path.startsWith("/picasa/"))
                picasa(exchange, path.substring("/picasa/".length()));
            else if (path.startsWith("/flickr/"))
                flickr(exchange, path.substring("/flickr/".length()));
            else
                send(exchange, 404, "text/plain", "unknown".getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private void graph(HttpExchange exchange, String path) throws IOException
    {
        String token = query(exchange).get("access_token");
        // Any token other than empty or "null" is accepted here; the Graph API rejects a token
        // that is not valid.
        if (token == null || token.isEmpty() || token.equals("null"))
        {
            json(exchange, 400, "{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\"}}");
            return;
        }
        List<File> albums = albums();
        StringBuilder data = new StringBuilder();
        if (path.equals("me/albums"))
        {
            for (int i = 0; i < albums.size(); i++)
                data.append(i == 0 ? "" : ",").append("{\"id\":").append(quote("album" + (i + 1)))
                        .append(",\"name\":").append(quote(albums.get(i).getName())).append("}");
        }
        else if (path.equals("me/photos") || path.matches("album\\d+/photos"))
        {
            List<File> pictures;
            String prefix;
            if (path.equals("me/photos"))
            {
                pictures = pictures(root);
                prefix = "tagged";
            }
            else
            {
                prefix = path.substring(0, path.indexOf('/'));
                int album = Integer.parseInt(prefix.substring("album".length())) - 1;
                if (album >= albums.size())
                {
                    json(exchange, 404, "{\"error\":{\"message\":\"Unknown album\"}}");
                    return;
                }
                pictures = pictures(albums.get(album));
            }
            for (int i = 0; i < pictures.size(); i++)
                data.append(i == 0 ? "" : ",").append("{\"id\":").append(quote(prefix + "_" + (i + 1)))
                        .append(",\"source\":").append(quote(fileUrl(pictures.get(i)))).append("}");
        }
        else
        {
            json(exchange, 404, "{\"error\":{\"message\":\"Unknown path\"}}");
            return;
        }
        json(exchange, 200, "{\"data\":[" + data + "]}");
    }

    /**
     * Atom feeds written without spaces between the elements, entries as the feeds give them: title,
     * links, author, then the gphoto and media elements.
     */
    private void picasa(HttpExchange exchange, String path) throws IOException
    {
        List<File> albums = albums();
        StringBuilder entries = new StringBuilder();
        String[] parts = path.split("/");
        if (path.equals("featured"))
        {
            photoEntries(entries, pictures(root));
        }
        else if (parts.length >= 2 && parts[0].equals("user"))
        {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization == null ? null : authorization.replaceFirst("^GoogleLogin auth=", "");
            if (token == null || !googleTokens.contains(token))
            {
                send(exchange, 401, "text/plain", "Token invalid".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (parts.length == 2)
            {
                for (int i = 0; i < albums.size(); i++)
                {
                    String id = String.valueOf(i + 1);
                    entries.append("<entry><title>").append(xml(albums.get(i).getName())).append("</title>")
                            .append("<link rel=\"http://schemas.google.com/g/2005#feed\" type=\"application/atom+xml\" href=\"")
                            .append(url()).append("picasa/user/").append(parts[1]).append("/albumid/").append(id).append("\"/>")
                            .append("<author><name>").append(xml(parts[1])).append("</name></author>")
                            .append("<gphoto:id>").append(id).append("</gphoto:id>")
                            .append("<media:group><media:content url=\"").append(xml(fileUrl(pictures(albums.get(i)).get(0))))
                            .append("\" type=\"image/jpeg\"/></media:group></entry>");
                }
            }
            else if (parts.length == 4 && parts[2].equals("albumid") && parts[3].matches("\\d+")
                    && Integer.parseInt(parts[3]) - 1 < albums.size())
            {
                photoEntries(entries, pictures(albums.get(Integer.parseInt(parts[3]) - 1)));
            }
            else
            {
                send(exchange, 404, "text/plain", "no such feed".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        else
        {
            send(exchange, 404, "text/plain", "no such feed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:gphoto=\"http://schemas.google.com/photos/2007\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<title>photos</title>" + entries + "</feed>";
        send(exchange, 200, "application/atom+xml; charset=UTF-8", feed.getBytes(StandardCharsets.UTF_8));
    }

    private void photoEntries(StringBuilder entries, List<File> pictures)
    {
        for (int i = 0; i < pictures.size(); i++)
            entries.append("<entry><title>").append(xml(pictures.get(i).getName())).append("</title>")
                    .append("<author><name>photos</name></author><gphoto:id>").append(i + 1).append("</gphoto:id>")
                    .append("<media:group><media:content url=\"").append(xml(fileUrl(pictures.get(i))))
                    .append("\" type=\"image/jpeg\"/></media:group></entry>");
    }

    /** the oauth_ parameters of the request's OAuth Authorization header and of its query */
    static Map<String, String> oauth(HttpExchange exchange)
    {
        Map<String, String> params = query(exchange);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null)
        {
            Matcher pair = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(header);
            while (pair.find())
                params.put(pair.group(1), URLDecoder.decode(pair.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    static String newToken()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void flickr(HttpExchange exchange, String path) throws IOException
    {
        Map<String, String> oauth = oauth(exchange);
        // No OAuth signature and no consumer key value is checked in any step here; Flickr
        // verifies the signature of each OAuth request and rejects one that does not match.
        if (path.equals("oauth/request_token") && oauth.containsKey("oauth_consumer_key") && oauth.containsKey("oauth_callback"))
        {
            String token = newToken();
            flickrRequests.put(token, new String[] {oauth.get("oauth_callback"), null});
            form(exchange, "oauth_callback_confirmed=true&oauth_token=" + token + "&oauth_token_secret=" + newToken());
        }
        else if (path.equals("oauth/authorize") && flickrRequests.containsKey(oauth.get("oauth_token")))
        {
            // the user allows the app: the browser goes back to the app with a verifier
            String[] request = flickrRequests.get(oauth.get("oauth_token"));
            request[1] = newToken();
            String back = request[0] + (request[0].contains("?") ? "&" : "?") + "oauth_token=" + oauth.get("oauth_token")
                    + "&oauth_verifier=" + request[1];
            // Flickr first shows the user a page to sign in and approve the app; here the redirect
            // comes back at once.
            exchange.getResponseHeaders().set("Location", back);
            send(exchange, 302, "text/plain", back.getBytes(StandardCharsets.UTF_8));
        }
        else if (path.equals("oauth/access_token") && flickrRequests.containsKey(oauth.get("oauth_token"))
                && oauth.get("oauth_verifier") != null && oauth.get("oauth_verifier").equals(flickrRequests.get(oauth.get("oauth_token"))[1]))
        {
            flickrRequests.remove(oauth.get("oauth_token"));
            String token = newToken();
            flickrAccessTokens.add(token);
            form(exchange, "fullname=Photo%20Server&oauth_token=" + token + "&oauth_token_secret=" + newToken()
                    + "&user_nsid=10000001%40N01&username=photoserver");
        }
        else if (path.startsWith("oauth/"))
            send(exchange, 401, "text/plain", "oauth_problem=token_rejected".getBytes(StandardCharsets.UTF_8));
        else if (path.equals("rest/") || path.equals("rest"))
            flickrRest(exchange, oauth);
        else if (path.matches("static/[^/]+/[^/]+_[^/]+\\.jpg"))
        {
            String[] parts = path.split("/");
            // The secret after the underscore is ignored here, and the farm in the REST answers is
            // never part of the address. Flickr serves a photo only under its own secret.
            File picture = flickrPicture(parts[1], parts[2].substring(0, parts[2].indexOf('_')));
            if (picture != null && picture.isFile())
                send(exchange, 200, "image/jpeg", Files.readAllBytes(picture.toPath()));
            else
                send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
        }
        else
            send(exchange, 404, "text/plain", "unknown".getBytes(StandardCharsets.UTF_8));
    }

    /** a photo's "server" names its folder: "top" or "a<album number>"; its id is "p<number>" */
    private File flickrFolder(String server)
    {
        List<File> albums = albums();
        if (server.equals("top"))
            return root;
        if (server.matches("a\\d+") && Integer.parseInt(server.substring(1)) - 1 < albums.size())
            return albums.get(Integer.parseInt(server.substring(1)) - 1);
        return null;
    }

    private File flickrPicture(String server, String id)
    {
        File folder = flickrFolder(server);
        if (folder == null || !id.matches("p\\d+"))
            return null;
        List<File> pictures = pictures(folder);
        int index = Integer.parseInt(id.substring(1)) - 1;
        return index < pictures.size() ? pictures.get(index) : null;
    }

    private void flickrRest(HttpExchange exchange, Map<String, String> oauth) throws IOException
    {
        // Only the token's presence in the issued set is checked. The signature of the REST call
        // is never verified, unlike Flickr.
        if (!flickrAccessTokens.contains(oauth.get("oauth_token")))
        {
            json(exchange, 401, "{\"stat\":\"fail\",\"code\":98,\"message\":\"Invalid auth token\"}");
            return;
        }
        String method = String.valueOf(query(exchange).get("method"));
        List<File> albums = albums();
        StringBuilder body = new StringBuilder();
        if (method.equals("flickr.photosets.getList"))
        {
            for (int i = 0; i < albums.size(); i++)
                body.append(i == 0 ? "" : ",").append("{\"id\":\"a").append(i + 1).append("\",\"secret\":\"s\",\"server\":\"a")
                        .append(i + 1).append("\",\"farm\":1,\"title\":{\"_content\":").append(quote(albums.get(i).getName())).append("}}");
            json(exchange, 200, "{\"photosets\":{\"page\":1,\"photoset\":[" + body + "]},\"stat\":\"ok\"}");
        }
        else if (method.equals("flickr.photosets.getPhotos"))
        {
            String set = String.valueOf(query(exchange).get("photoset_id"));
            if (flickrFolder(set) == null || set.equals("top"))
            {
                json(exchange, 200, "{\"stat\":\"fail\",\"code\":1,\"message\":\"Photoset not found\"}");
                return;
            }
            flickrPhotos(body, set);
            json(exchange, 200, "{\"photoset\":{\"id\":" + quote(set) + ",\"photo\":[" + body + "]},\"stat\":\"ok\"}");
        }
        else if (method.equals("flickr.favorites.getList") || method.equals("flickr.people.getPhotosOf")
                || method.equals("flickr.photos.getRecent"))
        {
            flickrPhotos(body, "top");
            for (int i = 0; method.equals("flickr.photos.getRecent") && i < albums.size(); i++)
                flickrPhotos(body, "a" + (i + 1));
            json(exchange, 200, "{\"photos\":{\"page\":1,\"photo\":[" + body + "]},\"stat\":\"ok\"}");
        }
        else
            json(exchange, 200, "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"}");
    }

    private void flickrPhotos(StringBuilder body, String server)
    {
        List<File> pictures = pictures(flickrFolder(server));
        for (int i = 0; i < pictures.size(); i++)
        {
            String name = pictures.get(i).getName();
            body.append(body.length() == 0 ? "" : ",").append("{\"id\":\"p").append(i + 1).append("\",\"secret\":\"s\",\"server\":")
                    .append(quote(server)).append(",\"farm\":1,\"title\":").append(quote(name.substring(0, name.lastIndexOf('.')))).append("}");
        }
    }

    static void form(HttpExchange exchange, String body) throws IOException
    {
        send(exchange, 200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    static String xml(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(HttpExchange exchange, int status, String body) throws IOException
    {
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}

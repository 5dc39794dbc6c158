/*
 * Stand-in for the event app's content server (the host named by the setting CloudDirectory),
 * which can't be had here. It serves a content folder on localhost only:
 *
 *   GET  /<path>                     the file <contentDir>/<path>, with Last-Modified; a request
 *                                    with If-Modified-Since not older than the file gets 304.
 *                                    Updates/, Feeds/, Ads/ and Skins/ hold what the app's tasks read.
 *   POST /UserData                   form fields event, device, ParentID, ParentType, Favorite,
 *                                    Rating, Vote (asynctasks.UpdateUserDataAsyncTask); the latest post
 *                                    of each event + device + ParentID + ParentType is kept in memory.
 *   GET  /UserDataTotals?event=<e>   the totals of the posts of that event as a JSON array
 *                                    (asynctasks.UpdateUserDataTotalsAsyncTask):
 *                                    [{"ParentID":12,"ParentType":1,"TotalFavorites":3,"TotalVotes":5,"AverageRating":4.5}]
 *   POST /ScavengerScores            form fields event, game, name, score (scavengerhunt.ScavHuntUtils);
 *                                    the latest score of each event + game + name is kept in memory.
 *
 * Run: java stubs/server/ContentServer.java <port> <contentDir>   (port 0 picks a free one; the
 * port listened on is printed as "ContentServer listening on <port>").
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ContentServer {

	/** The latest user data of one device for one record of an event. */
	static class UserData {
		final String parentId;
		final String parentType;
		long favorite;
		double rating;
		long vote;

		UserData(String parentId, String parentType) {
			this.parentId = parentId;
			this.parentType = parentType;
		}
	}

	/** event -> (device|ParentID|ParentType -> latest post), in the order first posted. */
	private final Map<String, Map<String, UserData>> userData = new HashMap<String, Map<String, UserData>>();
	/** event|game|name -> the latest score posted. */
	private final Map<String, Long> scavengerScores = new LinkedHashMap<String, Long>();
	private final File root;

	ContentServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		final ContentServer server = new ContentServer(new File(args[1]));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			try {
				server.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		http.start();
		System.out.println("ContentServer listening on " + http.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/UserData") && method.equals("POST"))
			postUserData(exchange);
		else if (path.equals("/ScavengerScores") && method.equals("POST"))
			postScavengerScore(exchange);
		else if (path.equals("/UserDataTotals") && method.equals("GET"))
			getUserDataTotals(exchange);
		else if (method.equals("GET") || method.equals("HEAD"))
			getFile(exchange, path);
		else
			send(exchange, 405, "text/plain", new byte[0]);
	}

	private void getFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(root, path).getCanonicalFile();
		if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long modified = file.lastModified() / 1000 * 1000;
		exchange.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(modified)));
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null) {
			try {
				if (modified <= httpDate().parse(since).getTime()) {
					exchange.sendResponseHeaders(304, -1);
					return;
				}
			} catch (java.text.ParseException e) {
				// an unreadable date is ignored: the file is sent
			}
		}
		byte[] body = exchange.getRequestMethod().equals("HEAD") ? null : Files.readAllBytes(file.toPath());
		String type = Files.probeContentType(file.toPath());
		send(exchange, 200, type == null ? contentType(file.getName()) : type, body);
	}

	private synchronized void postUserData(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		String event = form.get("event");
		String device = form.get("device");
		String parentId = form.get("ParentID");
		String parentType = form.get("ParentType");
		if (event == null || device == null || parentId == null || parentType == null) {
			send(exchange, 400, "text/plain", "event, device, ParentID and ParentType are needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, UserData> posts = userData.get(event);
		if (posts == null) {
			posts = new LinkedHashMap<String, UserData>();
			userData.put(event, posts);
		}
		UserData data = new UserData(parentId, parentType);
		data.favorite = (long) number(form.get("Favorite"));
		data.rating = number(form.get("Rating"));
		data.vote = (long) number(form.get("Vote"));
		posts.put(device + "|" + parentId + "|" + parentType, data);
		send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void postScavengerScore(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		String event = form.get("event");
		String game = form.get("game");
		String name = form.get("name");
		if (event == null || game == null || name == null || form.get("score") == null) {
			send(exchange, 400, "text/plain", "event, game, name and score are needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		scavengerScores.put(event + "|" + game + "|" + name, (long) number(form.get("score")));
		send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void getUserDataTotals(HttpExchange exchange) throws IOException {
		String event = parseForm(exchange.getRequestURI().getRawQuery()).get("event");
		Map<String, UserData> posts = userData.get(event);
		// ParentID|ParentType -> {favorites, votes, rating sum, ratings}
		Map<String, double[]> totals = new LinkedHashMap<String, double[]>();
		Map<String, UserData> records = new LinkedHashMap<String, UserData>();
		if (posts != null) {
			for (UserData data : posts.values()) {
				String key = data.parentId + "|" + data.parentType;
				double[] total = totals.get(key);
				if (total == null) {
					total = new double[4];
					totals.put(key, total);
					records.put(key, data);
				}
				total[0] += data.favorite;
				total[1] += data.vote;
				if (data.rating > 0) {
					total[2] += data.rating;
					total[3]++;
				}
			}
		}
		StringBuilder json = new StringBuilder("[");
		for (Map.Entry<String, double[]> entry : totals.entrySet()) {
			UserData record = records.get(entry.getKey());
			double[] total = entry.getValue();
			if (json.length() > 1)
				json.append(',');
			json.append("{\"ParentID\":").append(Long.parseLong(record.parentId))
					.append(",\"ParentType\":").append(Integer.parseInt(record.parentType))
					.append(",\"TotalFavorites\":").append((long) total[0])
					.append(",\"TotalVotes\":").append((long) total[1])
					.append(",\"AverageRating\":").append(total[3] == 0 ? 0.0 : total[2] / total[3])
					.append('}');
		}
		json.append(']');
		send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static double number(String value) {
		try {
			return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null)
			return form;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static SimpleDateFormat httpDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml"))
			return "text/xml; charset=UTF-8";
		if (name.endsWith(".json"))
			return "application/json; charset=UTF-8";
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".zip"))
			return "application/zip";
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

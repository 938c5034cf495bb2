/*
 * Stand-in server for the outside services the app asks, which can't be had here: MapQuest's
 * elevation profile (heights of a small table of known places, places.csv), what3words' reverse
 * lookup (three words from words.txt by the position's 3 m grid cell) and the update check
 * (updates.xml). It listens on 127.0.0.1 port 80, and on port 443 over TLS for the elevation
 * profile, whose key goes only over TLS; stubs/host/hosts points the services' host names there.
 * Its certificate is self-signed, made by keytool at the first start in target/stubserver.p12,
 * which the tests' JVM trusts (javax.net.ssl.trustStore). Runs alone with
 * `java stubs/host/StubServer.java` from the project's folder.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {
  private static final String DATA = "stubs/host/";
  private static final String KEYSTORE = "target/stubserver.p12";
  private static final String PASSWORD = "stubserver";
  private static HttpServer server;

  /** Starts the server, unless one already listens on port 80. */
  public static synchronized void start() throws IOException {
    if (server != null) {
      return;
    }
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    } catch (BindException alreadyListening) {
      return;
    }
    server.createContext("/v2/reverse", StubServer::what3words);
    server.createContext("/update", StubServer::update);
    server.start();
    HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
    tls.createContext("/elevation/v1/profile", StubServer::elevation);
    tls.start();
  }

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("StubServer listening on 127.0.0.1:80 and 443");
  }

  /** TLS with the self-signed certificate for open.mapquestapi.com, which keytool makes when there is none. */
  static SSLContext tlsContext() throws IOException {
    try {
      if (!new File(KEYSTORE).exists()) {
        new File(KEYSTORE).getParentFile().mkdirs();
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "stubserver", "-keyalg", "RSA",
            "-validity", "3650", "-dname", "CN=StubServer", "-ext", "SAN=dns:open.mapquestapi.com").inheritIO().start().waitFor();
      }
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(KEYSTORE)) {
        keys.load(in, PASSWORD.toCharArray());
      }
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keys, PASSWORD.toCharArray());
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagers.getKeyManagers(), null, null);
      return context;
    } catch (GeneralSecurityException | InterruptedException e) {
      throw new IOException(e);
    }
  }

  /** Heights of the points of the body's latLngCollection, in order; 404 if one is not near a known place. */
  static void elevation(HttpExchange exchange) throws IOException {
    // This stub neither reads nor checks a key, unlike MapQuest's service, which refuses requests
    // without a valid one.
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int start = body.indexOf("latLngCollection:[") + "latLngCollection:[".length();
    String[] values = body.substring(start, body.indexOf(']', start)).split(",");
    StringBuilder xml = new StringBuilder("<response><elevationProfile>");
    for (int i = 0; i + 1 < values.length; i += 2) {
      Integer height = knownHeight(Double.parseDouble(values[i]), Double.parseDouble(values[i + 1]));
      if (height == null) {
        answer(exchange, 404, "<response><info><statuscode>404</statuscode></info></response>");
        return;
      }
      xml.append("<distanceHeight><height>").append(height).append("</height></distanceHeight>");
    }
    answer(exchange, 200, xml.append("</elevationProfile></response>").toString());
  }

  /** The height of the nearest known place, if it lies within 50 km. */
  static Integer knownHeight(double latitude, double longitude) throws IOException {
    Integer height = null;
    double nearest = 50000;
    for (String line : Files.readAllLines(Paths.get(DATA + "places.csv"))) {
      if (line.startsWith("#")) {
        continue;
      }
      String[] place = line.split(",");
      double distance = distance(latitude, longitude, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
      if (distance <= nearest) {
        nearest = distance;
        height = Integer.valueOf(place[3]);
      }
    }
    return height;
  }

  static double distance(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 6371000 * 2 * Math.asin(Math.sqrt(a));
  }

  /** Three words for the 3 m grid cell of coords; 401 without a key. */
  static void what3words(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    // Only the key's presence is checked here; the real what3words service also rejects keys it
    // does not recognise.
    if (query.get("key") == null || query.get("key").isEmpty() || query.get("coords") == null) {
      answer(exchange, 401, "<response><error>missing key</error></response>");
      return;
    }
    String[] coords = query.get("coords").split(",");
    double latitude = Double.parseDouble(coords[0]);
    double longitude = Double.parseDouble(coords[1]);
    long row = (long) Math.floor(latitude * 111320 / 3);
    double metresPerDegree = 111320 * Math.cos(Math.toRadians((row + 0.5) * 3 / 111320));
    long column = (long) Math.floor(longitude * metresPerDegree / 3);
    // Words come from words.txt by a hash of the grid cell, not from what3words' own word grid, so
    // a position gets different words than the real service would give.
    List<String> words = Files.readAllLines(Paths.get(DATA + "words.txt"));
    long cell = row * 1_000_003L + column;
    StringBuilder three = new StringBuilder();
    for (int i = 0; i < 3; i++) {
      three.append(i > 0 ? "." : "").append(words.get((int) Math.floorMod(cell, (long) words.size())));
      cell = Math.floorDiv(cell, (long) words.size()) * 31 + i;
    }
    answer(exchange, 200, "<response><words>" + three + "</words></response>");
  }

  /** The newest version entry for the requested app type. */
  static void update(HttpExchange exchange) throws IOException {
    String appType = query(exchange).get("apptype");
    try {
      NodeList versions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new File(DATA + "updates.xml")).getElementsByTagName("version");
      Element newest = null;
      for (int i = 0; i < versions.getLength(); i++) {
        Element version = (Element) versions.item(i);
        if (version.getAttribute("apptype").equals(appType) && (newest == null
            || versionCode(version) > versionCode(newest))) {
          newest = version;
        }
      }
      if (newest == null) {
        answer(exchange, 404, "<update/>");
        return;
      }
      newest.removeAttribute("apptype");
      StringWriter xml = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(newest), new StreamResult(xml));
      answer(exchange, 200, "<update>" + xml.toString().replaceFirst("^<\\?xml[^>]*>", "") + "</update>");
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  static int versionCode(Element version) {
    return Integer.parseInt(version.getElementsByTagName("versioncode").item(0).getTextContent());
  }

  static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  static void answer(HttpExchange exchange, int status, String xml) throws IOException {
    byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}

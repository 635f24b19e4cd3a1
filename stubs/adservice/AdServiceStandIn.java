/*
 * Stand-in for the ad service, which is not rebuilt: a plain server on the JDK's own HTTP server,
 * on this machine. GET /banner/ answers one banner as JSON, taking turns over a few banners, and
 * refuses a request without app_id; GET /images/RRGGBB.png serves a picture of that one colour.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class AdServiceStandIn {

	/** The system property that AdView's SERVICE_URL takes its value from. */
	public static final String PROPERTY = "zenrenia.serviceUrl";

	private static final String[] BANNERS = {
		"{\"bannerType\":1,\"title\":\"Learn a language\",\"description\":\"Ten minutes a day\","
				+ "\"adImageUrl\":\"%1$s/images/ff8800.png\",\"url\":\"/click/1/?app_id=%2$s\"}",
		"{\"bannerType\":1,\"title\":\"Read more books\",\"description\":\"A new one every week\","
				+ "\"url\":\"/click/2/?app_id=%2$s\"}",
		"{\"bannerType\":2,\"adImageUrl\":\"%1$s/images/0088ff.png\","
				+ "\"url\":\"/click/3/?app_id=%2$s\"}" };

	private static String sUrl;
	private static int sNextBanner;

	/**
	 * Starts the service once and points the system property at it; returns its address.
	 */
	public static synchronized String start() throws IOException {
		if (sUrl == null) {
			HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			sUrl = "http://localhost:" + server.getAddress().getPort();
			server.createContext("/banner/", AdServiceStandIn::banner);
			server.createContext("/images/", AdServiceStandIn::image);
			server.start();
			System.setProperty(PROPERTY, sUrl);
		}
		return sUrl;
	}

	private static void banner(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String appId = query == null ? null : Arrays.stream(query.split("&"))
				.filter(p -> p.startsWith("app_id=")).map(p -> p.substring(7)).findFirst().orElse(null);
		if (appId == null) {
			send(exchange, 400, "text/plain", "app_id is missing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String banner;
		synchronized (AdServiceStandIn.class) {
			banner = String.format(BANNERS[sNextBanner++ % BANNERS.length], sUrl, appId);
		}
		send(exchange, 200, "application/json", banner.getBytes(StandardCharsets.UTF_8));
	}

	private static void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		int colour = Integer.parseInt(name.replace(".png", ""), 16);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

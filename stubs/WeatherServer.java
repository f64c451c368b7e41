/*
 * Stand-in for the weather service, which lies outside this machine. It answers the current
 * weather request (?lat=..&lon=..&units=metric&mode=xml) with the service's XML for one set city
 * and weather: temperature in Celsius when units=metric, in kelvin otherwise; 400 without lat or
 * lon.
 *
 * Run: java stubs/WeatherServer.java [--port 8089] [--city-id 2988507] [--city Paris]
 *      [--country FR] [--temp 21.5] [--weather 500]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

	public static void main(String[] args) throws IOException {
		Map<String, String> options = new HashMap<>();
		options.put("port", "8089");
		options.put("city-id", "2988507");
		options.put("city", "Paris");
		options.put("country", "FR");
		options.put("temp", "21.5");
		options.put("weather", "500");
		for (int i = 0; i + 1 < args.length; i += 2)
			options.put(args[i].replaceFirst("^--", ""), args[i + 1]);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(options.get("port"))), 0);
		server.createContext("/", exchange -> answer(exchange, options));
		server.start();
		System.out.println("weather stand-in on port " + server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange, Map<String, String> options) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		if (!query.containsKey("lat") || !query.containsKey("lon")) {
			send(exchange, 400, "<error>lat and lon are required</error>");
			return;
		}
		boolean metric = "metric".equals(query.get("units"));
		double celsius = Double.parseDouble(options.get("temp"));
		int number = Integer.parseInt(options.get("weather"));
		// Only lat and lon come from the request; the city, temperature, weather, humidity of 71
		// and pressure of 1012 stay fixed for as long as the server runs, unlike a live weather
		// service, whose report follows the place asked for and the weather there.
		String xml = String.format(Locale.US,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<current>\n"
						+ "<city id=\"%s\" name=\"%s\"><coord lon=\"%s\" lat=\"%s\"/><country>%s</country></city>\n"
						+ "<temperature value=\"%.2f\" unit=\"%s\"/>\n<humidity value=\"71\" unit=\"%%\"/>\n"
						+ "<pressure value=\"1012\" unit=\"hPa\"/>\n<weather number=\"%d\" value=\"%s\" icon=\"%s\"/>\n</current>\n",
				options.get("city-id"), options.get("city"), query.get("lon"), query.get("lat"), options.get("country"),
				metric ? celsius : celsius + 273.15, metric ? "metric" : "kelvin", number, describe(number), icon(number));
		send(exchange, 200, xml);
	}

	private static String describe(int number) {
		switch (number / 100) {
		case 2: return "thunderstorm";
		case 3: return "drizzle";
		case 5: return "rain";
		case 6: return "snow";
		case 7: return "mist";
		default: return number == 800 ? "clear sky" : "clouds";
		}
	}

	private static String icon(int number) {
		switch (number / 100) {
		case 2: return "11d";
		case 3: return "09d";
		case 5: return "10d";
		case 6: return "13d";
		case 7: return "50d";
		default: return number == 800 ? "01d" : "03d";
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

/*
 * Stand-in for Baidu's weather service (api.map.baidu.com/telematics/v3/weather), not the real
 * service. A local HTTP server that the app reaches through the JVM's http.proxyHost /
 * http.proxyPort (start() sets them; no URL in the app changes). It answers in the JSON shape
 * of Baidu's telematics v3 weather API for the cities of its own table, with weather made up
 * per city (the same for a city every time) and dates from today, gives Baidu's error shape
 * for other places, and serves the icon URLs it hands out as plain solid-colour PNGs.
 */
package standin.weather;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class WeatherServer {

	private static final String WEATHER_PATH = "/telematics/v3/weather";
	private static final String IMAGE_PATH = "/images/weather/";
	private static final String IMAGE_URL = "http://api.map.baidu.com" + IMAGE_PATH;

	/** Chinese name, English name. */
	private static final String[][] CITIES = {
			{"北京", "beijing"}, {"上海", "shanghai"}, {"广州", "guangzhou"}, {"深圳", "shenzhen"},
			{"天津", "tianjin"}, {"重庆", "chongqing"}, {"杭州", "hangzhou"}, {"南京", "nanjing"},
			{"武汉", "wuhan"}, {"成都", "chengdu"}, {"西安", "xian"}, {"长沙", "changsha"},
			{"苏州", "suzhou"}, {"郑州", "zhengzhou"}, {"沈阳", "shenyang"}, {"青岛", "qingdao"},
			{"大连", "dalian"}, {"厦门", "xiamen"}, {"宁波", "ningbo"}, {"济南", "jinan"},
			{"哈尔滨", "haerbin"}, {"长春", "changchun"}, {"福州", "fuzhou"}, {"合肥", "hefei"},
			{"昆明", "kunming"}, {"南宁", "nanning"}, {"贵阳", "guiyang"}, {"兰州", "lanzhou"},
			{"太原", "taiyuan"}, {"石家庄", "shijiazhuang"}, {"南昌", "nanchang"}, {"海口", "haikou"},
			{"三亚", "sanya"}, {"拉萨", "lasa"}, {"呼和浩特", "huhehaote"}, {"乌鲁木齐", "wulumuqi"},
			{"银川", "yinchuan"}, {"西宁", "xining"}, {"珠海", "zhuhai"}, {"东莞", "dongguan"}};

	/** Condition, its icon name, the icon's colour. */
	private static final Object[][] CONDITIONS = {
			{"晴", "qing", 0xFFD200}, {"多云", "duoyun", 0xB0C4DE}, {"阴", "yin", 0x808080},
			{"小雨", "xiaoyu", 0x4682B4}, {"阵雨", "zhenyu", 0x1E90FF}, {"雷阵雨", "leizhenyu", 0x6A5ACD}};

	private static final String[] WINDS = {"微风", "北风3-4级", "南风3-4级", "东风微风"};

	private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	private final HttpServer server;

	private final String oldProxyHost;

	private final String oldProxyPort;

	private WeatherServer(HttpServer server) {
		this.server = server;
		oldProxyHost = System.getProperty("http.proxyHost");
		oldProxyPort = System.getProperty("http.proxyPort");
	}

	/** Binds 127.0.0.1 on a free port and points the JVM's HTTP proxy at it. */
	public static WeatherServer start() {
		HttpServer httpServer;
		try {
			httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final WeatherServer weatherServer = new WeatherServer(httpServer);
		httpServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				weatherServer.handle(exchange);
			}
		});
		httpServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(weatherServer.getPort()));
		return weatherServer;
	}

	/** Stops the server and puts the proxy properties back as they were. */
	public void stop() {
		server.stop(0);
		restore("http.proxyHost", oldProxyHost);
		restore("http.proxyPort", oldProxyPort);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/**
	 * Only the location parameter is read, and any ak key is ignored; Baidu's service checks ak
	 * and answers with an error when it is missing or invalid.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = null;
		if (WEATHER_PATH.equals(path)) {
			String location = param(exchange.getRequestURI().getRawQuery(), "location");
			body = weatherJson(location).getBytes(StandardCharsets.UTF_8);
			type = "application/json;charset=utf-8";
		} else if (path != null && path.startsWith(IMAGE_PATH)) {
			body = icon(path.substring(IMAGE_PATH.length()));
			type = "image/png";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(String rawQuery, String name) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** The Chinese name of a known city given in Chinese (a trailing 市 allowed) or English. */
	private static String findCity(String location) {
		if (location == null) {
			return null;
		}
		String name = location.trim();
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		// Only names in CITIES match. A "lng,lat" pair, which Baidu's service also accepts as a
		// location, gets the error answer here.
		for (String[] city : CITIES) {
			if (city[0].equals(name) || city[1].equalsIgnoreCase(name)) {
				return city[0];
			}
		}
		return null;
	}

	private static String weatherJson(String location) {
		LocalDate today = LocalDate.now(ZONE);
		String city = findCity(location);
		if (city == null) {
			return new Gson().toJson(map("error", -3, "status", "No result available", "date", today.toString()));
		}
		Random random = new Random(city.hashCode());
		List<Object> days = new ArrayList<Object>();
		List<Object> index = null;
		int base = 3 + random.nextInt(28);
		for (int i = 0; i < 4; i++) {
			LocalDate day = today.plusDays(i);
			Object[] condition = CONDITIONS[random.nextInt(CONDITIONS.length)];
			int high = base + random.nextInt(5) - 2;
			int low = high - 3 - random.nextInt(8);
			String date = WEEKDAYS[day.getDayOfWeek().getValue() - 1];
			if (i == 0) {
				int current = low + random.nextInt(high - low + 1);
				date += " " + day.format(DateTimeFormatter.ofPattern("MM月dd日")) + " (实时：" + current + "℃)";
				index = index(high, low, ((String) condition[1]).endsWith("yu"));
			}
			days.add(map("date", date,
					"dayPictureUrl", IMAGE_URL + "day/" + condition[1] + ".png",
					"nightPictureUrl", IMAGE_URL + "night/" + condition[1] + ".png",
					"weather", condition[0],
					"wind", WINDS[random.nextInt(WINDS.length)],
					"temperature", high + " ~ " + low + "℃"));
		}
		Map<String, Object> result = map("currentCity", location, "pm25", String.valueOf(20 + random.nextInt(130)),
				"index", index, "weather_data", days);
		List<Object> results = new ArrayList<Object>();
		results.add(result);
		return new Gson().toJson(map("error", 0, "status", "success", "date", today.toString(), "results", results));
	}

	private static List<Object> index(int high, int low, boolean rain) {
		List<Object> index = new ArrayList<Object>();
		String[] dress;
		if (high >= 28) {
			dress = new String[] {"炎热", "天气炎热，建议着短衫、短裤等夏季服装。"};
		} else if (high >= 20) {
			dress = new String[] {"舒适", "建议着长袖衬衫、薄外套等春秋服装。"};
		} else if (high >= 10) {
			dress = new String[] {"较冷", "建议着毛衣、夹克等较厚的衣服。"};
		} else {
			dress = new String[] {"冷", "天气寒冷，建议着棉衣、羽绒服等冬季服装。"};
		}
		index.add(map("title", "穿衣", "zs", dress[0], "tipt", "穿衣指数", "des", dress[1]));
		index.add(rain ? map("title", "洗车", "zs", "不宜", "tipt", "洗车指数", "des", "有雨，雨水和泥水会弄脏您的爱车。")
				: map("title", "洗车", "zs", "较适宜", "tipt", "洗车指数", "des", "无雨，较适宜洗车。"));
		index.add(high - low >= 8 || low < 5
				? map("title", "感冒", "zs", "较易发", "tipt", "感冒指数", "des", "温差较大或天气寒冷，注意增减衣服。")
				: map("title", "感冒", "zs", "少发", "tipt", "感冒指数", "des", "天气舒适，不易感冒。"));
		index.add(rain ? map("title", "运动", "zs", "较不宜", "tipt", "运动指数", "des", "有降水，建议在室内运动。")
				: map("title", "运动", "zs", "适宜", "tipt", "运动指数", "des", "天气不错，适宜户外运动。"));
		return index;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** A solid 32x32 PNG for "day/NAME.png" or "night/NAME.png" (night darker); null if unknown. */
	private static byte[] icon(String name) throws IOException {
		String[] parts = name.split("/");
		if (parts.length != 2 || !(parts[0].equals("day") || parts[0].equals("night"))) {
			return null;
		}
		for (Object[] condition : CONDITIONS) {
			if (parts[1].equals(condition[1] + ".png")) {
				int color = (Integer) condition[2];
				if (parts[0].equals("night")) {
					color = (color >> 1) & 0x7F7F7F;
				}
				BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 32; y++) {
					for (int x = 0; x < 32; x++) {
						image.setRGB(x, y, color);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return out.toByteArray();
			}
		}
		return null;
	}
}

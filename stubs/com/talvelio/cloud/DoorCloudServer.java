// Stand-in for the door-open cloud (a server that can't be had here): keeps open records, answers MOF key sends.
package com.talvelio.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 开门云服务的替身（真正的服务器无法获得），只监听 127.0.0.1。
 * POST /record：正文是开门记录 JSON，原样保存。
 * POST /key/send：正文 {"mac":"..","llingId":".."}，已登记（addLock）的门锁接受，其余拒绝。
 * 应答 {"ok":true|false,"msg":"..","time":服务器毫秒}。
 * 启动：java -cp target/classes com.talvelio.cloud.DoorCloudServer [端口，默认8080]
 */
public class DoorCloudServer {
	private final List<String> records = new CopyOnWriteArrayList<String>();
	private final Set<String> locks = ConcurrentHashMap.newKeySet();
	private HttpServer server;

	public void addLock(String mac, String llingId) {
		locks.add(mac + "/" + llingId);
	}

	// 收到的开门记录
	public List<String> getRecords() {
		return records;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/record", ex -> {
			records.add(body(ex));
			reply(ex, true, "recorded");
		});
		server.createContext("/key/send", ex -> {
			String b = body(ex);
			boolean ok = locks.contains(field(b, "mac") + "/" + field(b, "llingId"));
			reply(ex, ok, ok ? "sent" : "unknown lock");
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	// 取 JSON 里的字符串字段
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static void reply(HttpExchange ex, boolean ok, String msg) throws IOException {
		byte[] out = ("{\"ok\":" + ok + ",\"msg\":\"" + msg + "\",\"time\":" + System.currentTimeMillis() + "}")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static void main(String[] args) throws IOException {
		DoorCloudServer cloud = new DoorCloudServer();
		cloud.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("DoorCloudServer: http://127.0.0.1:" + cloud.getPort());
	}
}

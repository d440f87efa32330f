// Stand-in for the app's server, which can't be had here; see README.md. GET /config?domain=D answers
// stubs/D.json or 404; POST /register answers 400 if a field the screen requires is empty, else prints it.
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.nio.file.*;
import java.util.Arrays;

public class ApiServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/config", exchange -> {
            String domain = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^(.*&)?domain=([^&]*).*$", "$2");
            Path file = Path.of("stubs", domain + ".json");
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/register", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes()), form = "&" + body + "&";
            boolean complete = Arrays.stream("first_name last_name mobile email gender age state city address".split(" "))
                .allMatch(name -> form.contains("&" + name + "=") && !form.contains("&" + name + "=&"));
            if (complete) System.out.println("Registered: " + URLDecoder.decode(body, "UTF-8"));
            exchange.sendResponseHeaders(complete ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
    }
}

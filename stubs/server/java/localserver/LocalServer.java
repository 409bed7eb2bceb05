/*
 * Answers the app's remote endpoints from one loopback HTTP server: SOAP requests are parsed with
 * DOM, checked against the SOAPAction header and answered with sorted file names from the data
 * folder; transliteration requests get a JSON reply built with ICU4J; every other path serves
 * files from that folder.
 */
package localserver;

import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the hosts the app names: service.example (the SOAP theme and dictionary service
 * and the theme files), keyboard-files.example (the word lists) and the transliteration endpoint
 * https://www.google.com/inputtools/request. One HTTP server on 127.0.0.1 at a free port that
 * answers from the files really present under its data folder (stubs/server/data):
 * <ul>
 * <li>POST /keyboardo/ws_keyboardo.asmx, SOAP 1.1 ns_keyboardo get_name_as_asked(packagename):
 * the keys of keyboardo/themes/*.zip;</li>
 * <li>POST /ws_keyboarddictionary.asmx, ns_keyboarddictionary get_url_as_asked(category,
 * subcategory): the names of keyboard&lt;subcategory&gt;/*.txt;</li>
 * <li>GET of any file under the data folder (/keyboardo/themes/&lt;key&gt;.png and .zip,
 * /keyboarddictionary/&lt;word&gt;.txt), with Content-Length;</li>
 * <li>/inputtools/request with text=&lt;word&gt;&amp;ime=transliteration_en_gu (query or body):
 * a JSON reply whose third quoted string is ICU4J's Latin-to-Gujarati form of the word.</li>
 * </ul>
 * A SOAP request for another method, or without its parameters, gets a SOAP fault (HTTP 500).
 */
public class LocalServer implements AutoCloseable {
    public static final File DATA = new File("stubs/server/data");
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer server;
    private final File data;
    private final Transliterator toGujarati = Transliterator.getInstance("Latin-Gujarati");

    public LocalServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/keyboardo/ws_keyboardo.asmx",
                exchange -> soap(exchange, "ns_keyboardo", "get_name_as_asked"));
        server.createContext("/ws_keyboarddictionary.asmx",
                exchange -> soap(exchange, "ns_keyboarddictionary", "get_url_as_asked"));
        server.createContext("/inputtools/request", this::transliterate);
        server.createContext("/", this::file);
        server.start();
    }

    /** Starts a server on the data folder of stubs/server. */
    public static LocalServer start() throws IOException {
        return new LocalServer(DATA);
    }

    /** The base address, e.g. http://127.0.0.1:40123, that stands for each of the hosts. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void soap(HttpExchange exchange, String namespace, String method) throws IOException {
        Map<String, String> args = new HashMap<String, String>();
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            if (call != null && namespace.equals(call.getNamespaceURI()) && method.equals(call.getLocalName())) {
                for (Element arg = firstElement(call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
                    args.put(arg.getLocalName(), arg.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            fault(exchange, "The request is not a SOAP envelope: " + e.getMessage());
            return;
        }
        List<String> names;
        if (!action.equals(namespace + "/" + method)) {
            fault(exchange, "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
            return;
        } else if (method.equals("get_name_as_asked") && !args.getOrDefault("packagename", "").isEmpty()) {
            names = fileNames(new File(data, "keyboardo/themes"), ".zip");
        } else if (method.equals("get_url_as_asked") && !args.getOrDefault("category", "").isEmpty()
                && args.getOrDefault("subcategory", "").matches("\\w+")) {
            names = fileNames(new File(data, "keyboard" + args.get("subcategory")), ".txt");
        } else {
            fault(exchange, "Missing parameter for " + method + ": " + args);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body><").append(method).append("Response xmlns=\"").append(namespace)
                .append("\"><").append(method).append("Result>");
        for (String name : names) {
            xml.append("<string>").append(escape(name)).append("</string>");
        }
        xml.append("</").append(method).append("Result></").append(method).append("Response></soap:Body></soap:Envelope>");
        send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    /** The names, without the extension, of the files in folder that end in extension, sorted. */
    private static List<String> fileNames(File folder, String extension) {
        List<String> names = new ArrayList<String>();
        String[] files = folder.list();
        for (String file : files == null ? new String[0] : files) {
            if (file.endsWith(extension)) {
                names.add(file.substring(0, file.length() - extension.length()));
            }
        }
        Collections.sort(names);
        return names;
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring><detail /></soap:Fault></soap:Body></soap:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void transliterate(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> args = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String word = args.get("text");
        if (word == null || !"transliteration_en_gu".equals(args.get("ime"))) {
            send(exchange, 400, "application/json; charset=utf-8",
                    "[\"FAILED_TO_PARSE_REQUEST_BODY\"]".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "[\"SUCCESS\",[[\"" + json(word) + "\",[\"" + json(toGujarati.transliterate(word)) + "\"]]]]";
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void file(HttpExchange exchange) throws IOException {
        File base = data.getCanonicalFile();
        File file = new File(base, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!exchange.getRequestMethod().equals("GET") || !file.isFile()
                || !file.getPath().startsWith(base.getPath() + File.separator)) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".zip") ? "application/zip" : "text/plain; charset=utf-8";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package abs.la.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the SOAP 1.2 endpoint of the app's web server (not part of the app), mounted on
 * {@link StandInServer} for requests whose Content-Type names SOAP. It takes the operation from the
 * first element of the Body, turns its arguments arg1..arg4 into the JSON body of the REST method of
 * the same job and runs that method, so both modes answer from the same data. The answer goes back
 * as {op}Response/return: the LAResponse as JSON text, or the text itself (testConnection answers OK).
 * An unknown operation or a failing method answers a SOAP Fault (HTTP 500); a method's refusal
 * answers its HTTP status.
 */
public class SoapEndpoint implements HttpHandler {

    private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

    /** Per SOAP operation: the REST method, then the JSON names of arg1..argN. */
    private static final Map<String, String[]> OPERATIONS = new HashMap<>();

    static {
        OPERATIONS.put("testConnection", new String[] {"testConnection"});
        OPERATIONS.put("loginWebUserAndRetrieveData", new String[] {"loginWebUserAndRetrieveData", "deviceId", "username", "password", "deviceSerial"});
        OPERATIONS.put("customerRetrieveProductsDataLA", new String[] {"customerRetrieveProductsDataLA", "deviceId", "webUserID", "customerID"});
        OPERATIONS.put("customerRetrieveDepartmentDataLA", new String[] {"customerRetrieveDepartmentDataLA", "deviceId", "webUserID", "customerID"});
        OPERATIONS.put("customerRetrievePLPDDataLA", new String[] {"customerRetrievePLPDDataLA", "deviceId", "webUserID", "customerID"});
        OPERATIONS.put("customerRetrieveDeliveryDataLA", new String[] {"customerRetrieveDeliveryDataLA", "deviceId", "webUserID", "customerID"});
        OPERATIONS.put("customerRetrieveUIDataLA", new String[] {"customerRetrieveUIDataLA", "deviceId", "webUserID", "customerID", "downloadStockRotation"});
        OPERATIONS.put("customerRetrieveReplSchedDataLA", new String[] {"customerRetrieveReplSchedDataLA", "deviceId", "customerID", "webUserID"});
        OPERATIONS.put("uploadCountsLA", new String[] {"uploadCountsLA", "mobileDeviceInfo", "webUser", "countTransactions", "confirmOrders"});
        OPERATIONS.put("uploadScansLA", new String[] {"uploadScansLA", "mobileDeviceInfo", "webUser", "scanTransactions", "confirmOrders"});
        OPERATIONS.put("uploadOccLevelsLAv2", new String[] {"uploadOccLevelsLA", "mobileDeviceInfo", "webUser", "olTransactions", "confirmOrders"});
        OPERATIONS.put("uploadProdSeqChgsLA", new String[] {"uploadProdSeqChgsLA", "mobileDeviceInfo", "webUser", "pscTransactions", "confirmOrders"});
    }

    private final StandInServer server;

    private final Gson gson = new Gson();

    public SoapEndpoint(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String operation = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element request = firstElement(firstElement(envelope, "Body"), null);
            operation = request.getLocalName();
            String[] names = OPERATIONS.get(operation);
            if (names == null) {
                send(exchange, 500, fault("env:Sender", "Cannot find dispatch method for " + operation));
                return;
            }
            JsonObject body = new JsonObject();
            for (int i = 1; i < names.length; i++) {
                Element arg = firstElement(request, "arg" + i);
                if (arg == null) {
                    continue;
                }
                String text = arg.getTextContent();
                if (names[i].equals("mobileDeviceInfo")) {
                    JsonObject device = new JsonObject();
                    device.addProperty("uuid", text);
                    body.add(names[i], device);
                } else if (names[i].endsWith("Transactions")) {
                    body.add(names[i], JsonParser.parseString(text));
                } else {
                    body.addProperty(names[i], text);
                }
            }
            Object answer = server.answer(names[0], new StandInServer.Call(body,
                    exchange.getRequestHeaders().getFirst("AUTH_USERNAME"), exchange.getRequestHeaders().getFirst("AUTH_PASSWORD")));
            String text = answer instanceof String ? (String) answer : gson.toJson(answer);
            send(exchange, 200, "<n0:" + operation + "Response xmlns:n0=\"http://mobile.webservices.example/\"><return>"
                    + escape(text) + "</return></n0:" + operation + "Response>");
        } catch (StandInServer.Refusal refusal) {
            exchange.sendResponseHeaders(refusal.status, -1);
            exchange.close();
        } catch (Exception e) {
            send(exchange, 500, fault("env:Receiver", operation + ": " + e.getMessage()));
        }
    }

    private static String fault(String code, String reason) {
        return "<env:Fault><env:Code><env:Value>" + code + "</env:Value></env:Code><env:Reason><env:Text xml:lang=\"en\">"
                + escape(reason) + "</env:Text></env:Reason></env:Fault>";
    }

    private static void send(HttpExchange exchange, int status, String bodyContent) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><env:Envelope xmlns:env=\"" + ENV + "\"><env:Body>"
                + bodyContent + "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The first child element with that local name (any name when null), or null. */
    private static Element firstElement(Element parent, String localName) {
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
                return (Element) child;
            }
        }
        return null;
    }
}

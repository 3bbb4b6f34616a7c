// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android, not served by any registry): only the members
// the app uses. A SOAP 1.2 client over HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts the envelope's body as a SOAP 1.2 request to the URL and puts the first element of the reply's body into
 * envelope.bodyIn: a SoapObject, or a SoapFault when the body holds a Fault. Replies with status 200 or 500 are read;
 * any other status throws HttpResponseException. Each public call does its work in one private method, so an
 * overriding subclass's call is never entered twice.
 */
public class HttpTransportSE {

    public boolean debug;

    public String requestDump;

    public String responseDump;

    private final String url;

    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws HttpResponseException, IOException, XmlPullParserException {
        send(soapAction, envelope, null, null);
    }

    public List call(String soapAction, SoapEnvelope envelope, List headers) throws HttpResponseException, IOException, XmlPullParserException {
        return send(soapAction, envelope, headers, null);
    }

    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile) throws HttpResponseException, IOException, XmlPullParserException {
        return send(soapAction, envelope, headers, outputFile);
    }

    private List<HeaderProperty> send(String soapAction, SoapEnvelope envelope, List headers, File outputFile) throws IOException, XmlPullParserException {
        envelope.bodyIn = null;

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // Always builds a SOAP 1.2 envelope with an empty Header, whatever the envelope's version
        // or header elements, unlike ksoap2, which writes a SOAP 1.1 envelope for a 1.1 envelope
        // and serializes its headerOut.
        xml.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV2003).append("\"><v:Header /><v:Body>");
        // Only a SoapObject body is written, and each property becomes plain escaped text from
        // toString(), with no xsi types; ksoap2 serializes other body types and nested objects
        // through the envelope.
        writeElement(xml, (SoapObject) envelope.bodyOut, "n0");
        xml.append("</v:Body></v:Envelope>");
        byte[] request = xml.toString().getBytes(StandardCharsets.UTF_8);
        requestDump = debug ? xml.toString() : null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Always sends the SOAP 1.2 content type with the action inside it and no SOAPAction
        // header, unlike ksoap2, which sends text/xml and a SOAPAction header for a SOAP 1.1
        // envelope.
        connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty property = (HeaderProperty) header;
                if (property.getValue() != null) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
        }
        connection.setFixedLengthStreamingMode(request.length);
        try {
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            List<HeaderProperty> responseHeaders = new ArrayList<HeaderProperty>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                for (String value : entry.getValue()) {
                    responseHeaders.add(new HeaderProperty(entry.getKey(), value));
                }
            }
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
            }

            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; in != null && (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            if (in != null) {
                in.close();
            }
            byte[] response = buffer.toByteArray();
            responseDump = debug ? new String(response, StandardCharsets.UTF_8) : null;
            if (outputFile != null) {
                FileOutputStream file = new FileOutputStream(outputFile);
                file.write(response);
                file.close();
            }

            envelope.bodyIn = parseBody(response);
            return responseHeaders;
        } finally {
            connection.disconnect();
        }
    }

    /** Writes the object as an element; its children are text, with no namespace and no type. */
    private static void writeElement(StringBuilder xml, SoapObject object, String prefix) {
        xml.append('<').append(prefix).append(':').append(object.getName())
                .append(" xmlns:").append(prefix).append("=\"").append(escape(object.getNamespace())).append("\">");
        for (int i = 0; i < object.getPropertyCount(); i++) {
            Object value = object.getProperty(i);
            xml.append('<').append(object.getPropertyName(i)).append('>');
            if (value != null) {
                xml.append(escape(value.toString()));
            }
            xml.append("</").append(object.getPropertyName(i)).append('>');
        }
        xml.append("</").append(prefix).append(':').append(object.getName()).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object parseBody(byte[] response) throws XmlPullParserException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response));
        } catch (Exception e) {
            throw new XmlPullParserException("unreadable SOAP reply: " + e.getMessage());
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new XmlPullParserException("SOAP reply without a body element");
        }
        if (SoapEnvelope.ENV2003.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            Element code = firstChild(firstChild(content, "Code"), "Value");
            Element reason = firstChild(firstChild(content, "Reason"), "Text");
            return new SoapFault(code == null ? null : code.getTextContent().trim(),
                    reason == null ? null : reason.getTextContent());
        }
        return toSoapObject(content);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element childElement = (Element) child;
                // Leaf children become plain Strings here, where ksoap2's
                // SoapSerializationEnvelope gives SoapPrimitive objects.
                object.addProperty(childElement.getLocalName(),
                        firstChild(childElement, null) != null ? toSoapObject(childElement) : childElement.getTextContent());
            }
        }
        return object;
    }

    /** The first child element with that local name (any name when null), or null. */
    private static Element firstChild(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
                return (Element) child;
            }
        }
        return null;
    }
}

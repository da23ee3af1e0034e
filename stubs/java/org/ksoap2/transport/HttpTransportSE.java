// Stand-in for ksoap2-android's HttpTransportSE (not served by any registry): posts the envelope's
// body as a SOAP 1.1 request over HttpURLConnection and reads the reply's body into bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject body = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SoapEnvelope.ENV).append("\"><v:Body><n0:").append(body.getName()).append(" xmlns:n0=\"")
                .append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.getPropertyName(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(body.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        xml.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
        byte[] request = xml.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in))
                        .getDocumentElement();
                Element soapBody = firstChild(root, "Body");
                Element reply = soapBody == null ? null : firstChild(soapBody, null);
                if (reply == null) {
                    throw new XmlPullParserException("no SOAP body in reply");
                }
                // A SOAP Fault in the reply, including one sent with an error status, lands in
                // bodyIn here as a plain SoapObject named Fault, unlike ksoap2, which turns it
                // into a SoapFault.
                envelope.bodyIn = read(reply);
            }
        } catch (IOException e) {
            throw e;
        } catch (XmlPullParserException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException(e.toString());
        } finally {
            connection.disconnect();
        }
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                // A leaf child is kept as its text String here, unlike ksoap2, which keeps a
                // SoapPrimitive whose toString() gives that text; nested elements become
                // SoapObjects in both.
                object.addProperty(localName(child), firstChild(child, null) == null ? child.getTextContent() : read(child));
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

/*
 * Writes a SoapObject body as a SOAP 1.1 string and parses a reply stream into nested SoapObjects.
 * In this stub write returns a String and parse reads an InputStream, unlike ksoap2, whose
 * envelope writes through an XmlSerializer and parses from an XmlPullParser.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes bodyOut as a SOAP 1.1 envelope, each property
 * typed as xsd:int or xsd:string, and reads the first element of a reply's Body into bodyIn.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET services take the properties in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        String tag = dotNet ? body.getName() : "n0:" + body.getName();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
                + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">"
                + "<v:Body><" + tag + (dotNet ? " xmlns=\"" : " xmlns:n0=\"") + escape(body.getNamespace()) + "\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            Object value = body.getProperty(i);
            String name = body.getPropertyName(i);
            xml.append('<').append(name).append(" i:type=\"d:").append(value instanceof Integer ? "int" : "string")
                    .append("\">").append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
            bodyIn = read(firstElement(body));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("not a SOAP envelope", e);
        }
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element property = (Element) child;
                // Text-only properties become plain Strings in this stub, where ksoap2 gives
                // SoapPrimitive values.
                object.addProperty(property.getLocalName(),
                        firstElement(property) != null ? read(property) : property.getTextContent());
            }
        }
        return object;
    }

    private static Element firstElement(Element parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

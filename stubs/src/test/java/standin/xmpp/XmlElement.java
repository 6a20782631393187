// Stand-in for the XMPP server's side of the wire (test scope): one XML element of a stream as
// the stand-in XMPP server (StandInXmppServer) reads and writes it.
package standin.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element with its name as written (prefix included), its attributes in order, its child
 * elements and its character data.
 */
public final class XmlElement {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<XmlElement> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    public XmlElement(String name) {
        this.name = name;
    }

    /** The name without its prefix. */
    public String getLocalName() {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    public String attr(String key) {
        return attributes.get(key);
    }

    public XmlElement attr(String key, String value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
        return this;
    }

    public String getNamespace() {
        return attributes.get("xmlns");
    }

    public List<XmlElement> getChildren() {
        return children;
    }

    /** The first child of that local name, or null. */
    public XmlElement child(String localName) {
        for (XmlElement child : children) {
            if (child.getLocalName().equals(localName)) {
                return child;
            }
        }
        return null;
    }

    public String getText() {
        return text.toString();
    }

    public XmlElement add(XmlElement child) {
        children.add(child);
        return this;
    }

    public XmlElement text(String value) {
        text.append(value);
        return this;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            sb.append(' ').append(e.getKey()).append("='").append(escape(e.getValue())).append('\'');
        }
        if (children.isEmpty() && text.length() == 0) {
            sb.append("/>");
            return;
        }
        sb.append('>').append(escape(text.toString()));
        for (XmlElement child : children) {
            child.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

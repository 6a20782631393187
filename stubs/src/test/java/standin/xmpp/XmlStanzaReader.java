// Stand-in for the XMPP server's side of the wire (test scope): reads a client's XML stream for
// the stand-in XMPP server (StandInXmppServer), one stream header or one whole stanza at a time.
package standin.xmpp;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the stream as it arrives: a stream header (also a restarted one) comes back as an element
 * without children, a top-level element comes back whole, the stream's end or the socket's end as
 * null. Declarations and comments are skipped.
 */
final class XmlStanzaReader {
    private static final String STREAM = "stream:stream";

    private final Reader in;
    private int pushedBack = -2;

    XmlStanzaReader(Reader in) {
        this.in = in;
    }

    /** The next stream header or stanza; null once the stream is closed. */
    XmlElement next() throws IOException {
        while (true) {
            int c = read();
            if (c == -1) {
                return null;
            }
            if (c != '<') {
                // Character data between stanzas (white space) carries nothing.
                continue;
            }
            int d = read();
            if (d == '?' || d == '!') {
                skipMarkup(d);
                continue;
            }
            if (d == '/') {
                String name = readName(-2);
                skipTo('>');
                if (STREAM.equals(name)) {
                    return null;
                }
                continue;
            }
            // The name keeps its prefix as written, and xmlns is read as a plain attribute; unlike
            // a namespace-aware XML parser, this reader does not resolve prefixes to namespaces.
            XmlElement element = new XmlElement(readName(d));
            boolean empty = readAttributes(element);
            if (STREAM.equals(element.name) || empty) {
                return element;
            }
            readContent(element);
            return element;
        }
    }

    private void readContent(XmlElement element) throws IOException {
        while (true) {
            int c = read();
            if (c == -1) {
                throw new IOException("stream ended inside <" + element.name + ">");
            }
            if (c == '&') {
                element.text.append(readEntity());
                continue;
            }
            if (c != '<') {
                element.text.append((char) c);
                continue;
            }
            int d = read();
            // Any "<!" is skipped up to the next "-->" and adds nothing to the element's text,
            // whereas an XML parser keeps the content of a CDATA section as character data.
            if (d == '?' || d == '!') {
                skipMarkup(d);
                continue;
            }
            if (d == '/') {
                String name = readName(-2);
                skipTo('>');
                if (!name.equals(element.name)) {
                    throw new IOException("</" + name + "> closes <" + element.name + ">");
                }
                return;
            }
            XmlElement child = new XmlElement(readName(d));
            if (!readAttributes(child)) {
                readContent(child);
            }
            element.children.add(child);
        }
    }

    /** Reads attributes up to the tag's end; true when the tag closes itself. */
    private boolean readAttributes(XmlElement element) throws IOException {
        while (true) {
            int c = skipSpace();
            if (c == '>') {
                return false;
            }
            if (c == '/') {
                skipTo('>');
                return true;
            }
            if (c == -1) {
                throw new IOException("stream ended inside a tag");
            }
            String key = readName(c);
            int eq = skipSpace();
            if (eq != '=') {
                throw new IOException("attribute " + key + " without value");
            }
            int quote = skipSpace();
            if (quote != '"' && quote != '\'') {
                throw new IOException("attribute " + key + " not quoted");
            }
            StringBuilder value = new StringBuilder();
            while (true) {
                int v = read();
                if (v == -1) {
                    throw new IOException("stream ended inside an attribute");
                }
                if (v == quote) {
                    break;
                }
                if (v == '&') {
                    value.append(readEntity());
                } else {
                    value.append((char) v);
                }
            }
            element.attributes.put(key, value.toString());
        }
    }

    private String readName(int first) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c = first == -2 ? read() : first;
        while (c != -1 && c != '>' && c != '/' && c != '=' && !Character.isWhitespace(c)) {
            sb.append((char) c);
            c = read();
        }
        pushedBack = c;
        return sb.toString();
    }

    private String readEntity() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) != ';') {
            if (c == -1) {
                throw new IOException("stream ended inside an entity");
            }
            sb.append((char) c);
        }
        String entity = sb.toString();
        switch (entity) {
            case "lt": return "<";
            case "gt": return ">";
            case "amp": return "&";
            case "apos": return "'";
            case "quot": return "\"";
            default:
                if (entity.startsWith("#x")) {
                    return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
                }
                if (entity.startsWith("#")) {
                    return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
                }
                throw new IOException("unknown entity &" + entity + ";");
        }
    }

    /** Skips a declaration, processing instruction or comment whose "<" and first char were read. */
    private void skipMarkup(int first) throws IOException {
        if (first == '?') {
            int prev = 0;
            int c;
            while ((c = read()) != -1 && !(prev == '?' && c == '>')) {
                prev = c;
            }
            return;
        }
        int a = 0;
        int b = 0;
        int c;
        while ((c = read()) != -1) {
            if (c == '>' && a == '-' && b == '-') {
                return;
            }
            a = b;
            b = c;
        }
    }

    private int skipSpace() throws IOException {
        int c = read();
        while (c != -1 && Character.isWhitespace(c)) {
            c = read();
        }
        return c;
    }

    private void skipTo(int end) throws IOException {
        int c = read();
        while (c != -1 && c != end) {
            c = read();
        }
    }

    private int read() throws IOException {
        if (pushedBack != -2) {
            int c = pushedBack;
            pushedBack = -2;
            return c;
        }
        return in.read();
    }
}

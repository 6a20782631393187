package app.smack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.security.sasl.SaslException;

/**
 * A server challenge of the DIGEST-MD5 style: comma-separated directives key=value, where a value
 * is a token or a quoted string with backslash escapes. parse() splits the text into directives,
 * which are then read in their order through getDirectives().
 */
class SaslChallenge
{
    private final String text;
    private final ArrayList<KeyValueHolder> directives = new ArrayList<>();

    SaslChallenge(byte[] chal) throws SaslException
    {
        try {
            text = new String(chal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SaslException("Challenge is not UTF-8.", e);
        }
    }

    void parse() throws SaslException
    {
        directives.clear();
        int length = text.length();
        int i = 0;
        while (i < length) {
            // Skip separators and white space ahead of a directive.
            char c = text.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int keyStart = i;
            while (i < length && text.charAt(i) != '=' && text.charAt(i) != ','
                    && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            String key = text.substring(keyStart, i);
            while (i < length && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i >= length || text.charAt(i) != '=') {
                throw new SaslException("Directive without value: " + key);
            }
            i++;
            while (i < length && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < length && text.charAt(i) == '"') {
                i++;
                boolean closed = false;
                while (i < length) {
                    char v = text.charAt(i++);
                    if (v == '\\' && i < length) {
                        value.append(text.charAt(i++));
                    } else if (v == '"') {
                        closed = true;
                        break;
                    } else {
                        value.append(v);
                    }
                }
                if (!closed) {
                    throw new SaslException("Unterminated quoted value of directive: " + key);
                }
            } else {
                while (i < length && text.charAt(i) != ',') {
                    value.append(text.charAt(i++));
                }
                // A token value ends at the comma; white space before it is not part of it.
                while (value.length() > 0 && Character.isWhitespace(value.charAt(value.length() - 1))) {
                    value.setLength(value.length() - 1);
                }
            }
            directives.add(new KeyValueHolder(key, value.toString(), directives.size()));
        }
    }

    Iterator getDirectives()
    {
        return directives.iterator();
    }
}

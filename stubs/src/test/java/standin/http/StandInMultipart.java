// Stand-in helper (test scope): reads a multipart/form-data request body as the stand-in HTTP
// services receive it (okhttp's MultipartBody, as Retrofit's @Multipart calls write it).
package standin.http;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The parts of a multipart/form-data body: each part's form name, file name (when it has one),
 * content type and bytes, in the order sent.
 */
public final class StandInMultipart {

    /** One part of the form. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] body;

        Part(String name, String fileName, String contentType, byte[] body) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private StandInMultipart() {
    }

    /**
     * The parts of body, sent with the Content-Type header contentType (which names the
     * boundary); null when it is not a multipart body.
     */
    public static List<Part> parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        String boundary = null;
        for (String parameter : contentType.split(";")) {
            String p = parameter.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = unquote(p.substring("boundary=".length()));
            }
        }
        if (boundary == null) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if ("content-disposition".equals(header)) {
                    for (String parameter : value.split(";")) {
                        String p = parameter.trim();
                        if (p.startsWith("name=")) {
                            name = unquote(p.substring("name=".length()));
                        } else if (p.startsWith("filename=")) {
                            fileName = unquote(p.substring("filename=".length()));
                        }
                    }
                } else if ("content-type".equals(header)) {
                    type = value;
                }
            }
            parts.add(new Part(name, fileName, type, content));
            at = next;
        }
        return parts;
    }

    /** The first part of that form name, or null. */
    public static Part part(List<Part> parts, String name) {
        if (parts != null) {
            for (Part part : parts) {
                if (name.equals(part.name)) {
                    return part;
                }
            }
        }
        return null;
    }

    private static String unquote(String value) {
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

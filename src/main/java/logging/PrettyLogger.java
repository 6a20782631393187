/*
 * Pretty-prints JSON and XML strings to logcat at debug level, using a tag that t(tag) sets for
 * one following call on the same thread. The tag lives in a ThreadLocal, and takeTag clears it on
 * every json or xml call, even for empty input, so it never carries into later calls or other
 * threads. Input that cannot be parsed is logged at error level together with the raw text.
 */
package logging;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Logs JSON and XML pretty-printed to logcat (debug level). t(tag) sets the tag of the next
 * call on this thread only; without it the tag is "PRETTY_LOGGER". Text that does not parse is
 * logged as an error with the text itself.
 */
public class PrettyLogger {
    private static final String DEFAULT_TAG = "PRETTY_LOGGER";
    private static final int JSON_INDENT = 2;
    private static final ThreadLocal<String> oneShotTag = new ThreadLocal<>();

    public static void t(String tag) {
        oneShotTag.set(tag);
    }

    private static String takeTag() {
        String tag = oneShotTag.get();
        oneShotTag.remove();
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void json(String json) {
        String tag = takeTag();
        if (json == null || json.trim().isEmpty()) {
            Log.d(tag, "Empty/Null json content");
            return;
        }
        try {
            String text = json.trim();
            // Only the first non-blank character decides. "{..." is read as an object and "[..."
            // as an array, each re-indented by JSON_INDENT spaces; anything else is rejected
            // without parsing.
            if (text.startsWith("{")) {
                Log.d(tag, new JSONObject(text).toString(JSON_INDENT));
            } else if (text.startsWith("[")) {
                Log.d(tag, new JSONArray(text).toString(JSON_INDENT));
            } else {
                Log.e(tag, "Invalid Json: " + json);
            }
        } catch (Exception e) {
            Log.e(tag, "Invalid Json: " + json);
        }
    }

    public static void xml(String xml) {
        String tag = takeTag();
        if (xml == null || xml.trim().isEmpty()) {
            Log.d(tag, "Empty/Null xml content");
            return;
        }
        try {
            Source input = new StreamSource(new StringReader(xml));
            StreamResult output = new StreamResult(new StringWriter());
            // An identity transform with indenting turned on rewrites the input unchanged apart
            // from layout; the indent-amount property sets two spaces per level.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(input, output);
            // Adds a line break after the first '>' of the output, so the first tag or declaration
            // stands on its own line.
            Log.d(tag, output.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (Exception e) {
            Log.e(tag, "Invalid xml: " + xml);
        }
    }
}

/*
 * Keeps an INI-style document in memory as a map from section name to a map of key to value
 * string. It fills that map through INIFileLoader from a file or stream, and writes it back as
 * "[section]" headers followed by "key=value" lines. Callers load or call storeValue first, then
 * query sections, keys and values, or serialize them. Every method works on the one shared content
 * map, so load and clear discard whatever was stored before.
 */
package cn.com.talvevo.ida.util.ini;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;

public class ProFile {

    /**
     * Each value is a HashMap of key to String, and every accessor casts to that, so a loaded map
     * must have this shape.
     */
    private HashMap content = null;
    private INIFileLoader loader = null;

    public ProFile() {
        content = new HashMap();
    }

    /**
     * Removes every '>' and trims the rest; "a>b> c " is cut into "a", "b" and " c ", joined and
     * trimmed to "ab c". Only getValue applies this, so both writers output the stored text
     * unchanged.
     */
    private String convert(String keyString) {
        StringBuffer ret = new StringBuffer();

        int start = 0;
        while (true) {
            start = keyString.indexOf(">", 0);
            if (start == -1) {
                break;
            } else {
                ret.append(keyString.substring(0, start));
                keyString = keyString.substring(start + 1);
            }
        }

        ret.append(keyString);

        return ret.toString().trim();
    }

    /**
     * Returns null rather than an empty array when there is nothing to convert, which is why
     * getKeys callers and both writers check for null.
     */
    private String[] convertObj(Object[] obj) {
        if (obj.length == 0) {
            return null;
        }

        String[] ret = new String[obj.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = obj[i].toString();
        }

        return ret;
    }

    public static void main(String[] args) {

        ProFile pro = new ProFile();

        pro
                .storeValue(
                        "Student Name",
                        "001",
                        "Useronedfgsdfgsdfgdsfgdsfgdfsgsdfgsdfgsdfgsdgasdfasdfasdfasdddddddddddddddddddfffffffffffffffffffaweeeeeeeeeeeeeeeeeeefffffffffffffffffffasdf");
        pro.storeValue("Student Name", "002", "Usertwo");

        pro.storeValue("Student Age", "userone", "23");
        pro.storeValue("Student Age", "userthree", "23");

        System.out.println("\n".getBytes()[0]);

        try {
            pro.writeToFile("c:/111.ini");
        } catch (Exception e) {
        }
    }

    public void clear() {
        loader = new INIFileLoader();
        content = new HashMap();
    }

    /**
     * Replaces a same-named section with an empty one and loses its keys; storeValue calls this
     * only when the section is absent.
     */
    public void createSection(String section) {
        content.put(section, new HashMap());
    }

    public String[] getKeys(String section) {
        if (!isExistsSection(section)) {
            return null;
        }

        // Order follows HashMap iteration, not insertion, so key order here and in written output
        // is unspecified.
        Object[] obj = ((HashMap) content.get(section)).keySet().toArray();

        return convertObj(obj);
    }

    public String[] getSections() {
        Object[] obj = content.keySet().toArray();

        return convertObj(obj);
    }

    /**
     * Returns null both for a missing section and for a missing key; a present value comes back
     * with '>' removed and trimmed.
     */
    public String getValue(String section, String key) {
        if (!isExistsKey(section, key)) {
            return null;
        }

        String value = (String) ((HashMap) content.get(section)).get(key);

        return convert(value);
    }

    public boolean isExistsKey(String section, String key) {
        if (!isExistsSection(section)) {
            return false;
        }

        return ((HashMap) content.get(section)).containsKey(key);
    }

    public boolean isExistsSection(String section) {
        return content.containsKey(section);
    }

    /**
     * A missing file is first created empty. If creation or loading fails, the error is printed
     * and content keeps what it held before, because the assignment is never reached.
     */
    public void load(String path) {
        File target = new File(path);
        if (!target.exists()) {

            try {
                target.createNewFile();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        loader = new INIFileLoader();

        try {
            content = loader.loadIniFromFile(target);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Removing before put changes nothing, since put alone replaces an old value; a missing
     * section is created on first use.
     */
    public void storeValue(String section, String key, String keyString) {
        if (isExistsSection(section)) {
            if (isExistsKey(section, key)) {
                ((HashMap) content.get(section)).remove(key);
            }
            ((HashMap) content.get(section)).put(key, keyString);
        } else {
            createSection(section);
            ((HashMap) content.get(section)).put(key, keyString);
        }
    }

    /**
     * Writes CRLF line ends and a blank line after each section, with values written raw rather
     * than through convert. The finally block closes the file even when a write fails.
     */
    public void writeToFile(String path) throws Exception {
        FileWriter out = new FileWriter(path);
        try {

        String[] sections = getSections();
        if (sections == null) {
            sections = new String[0];
        }
        for (int i = 0; i < sections.length; i++) {
            out.write("[" + sections[i] + "]");
            out.write("\r\n");
            String[] keys = getKeys(sections[i]);
            if (keys != null) {
                for (int j = 0; j < keys.length; j++) {
                    out.write(keys[j]
                            + "="
                            + (String) ((HashMap) content.get(sections[i]))
                                    .get(keys[j]));
                    out.write("\r\n");
                }
            }

            out.write("\r\n");
        }

        } finally {
            out.close();
        }
    }

    /**
     * Uses the same layout as writeToFile. Closing the PrintWriter also closes the caller's
     * stream, and PrintWriter records write errors only in its error flag, so none is thrown here.
     */
    public void writeToOutputStream(OutputStream out) throws Exception {
        PrintWriter pw = new PrintWriter(out);

        String[] sections = getSections();
        if (sections == null) {
            sections = new String[0];
        }
        for (int i = 0; i < sections.length; i++) {
            pw.write("[" + sections[i] + "]");
            pw.write("\r\n");
            String[] keys = getKeys(sections[i]);
            if (keys != null) {
                for (int j = 0; j < keys.length; j++) {
                    pw.write(keys[j]
                            + "="
                            + (String) ((HashMap) content.get(sections[i]))
                                    .get(keys[j]));
                    pw.write("\r\n");
                }
            }

            pw.write("\r\n");
        }

        pw.close();
    }

    public void load(InputStream input) {
        loader = new INIFileLoader();
        try {
            content = loader.loadIniFromStream(input);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}

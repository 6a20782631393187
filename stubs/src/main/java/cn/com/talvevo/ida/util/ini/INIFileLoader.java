// Stand-in for the PKI toolkit's INI reader (cn.com.talvevo.ida.util.ini.INIFileLoader), a vendor
// class no registry serves. It reads INI text into the map ProFile keeps: section name to a map of
// key to raw value.
package cn.com.talvevo.ida.util.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class INIFileLoader {

    /** Reads the file's sections; a missing or empty file gives an empty map. */
    public HashMap loadIniFromFile(File file) throws Exception {
        InputStream input = new FileInputStream(file);
        try {
            return loadIniFromStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * "[name]" starts a section, "key=value" adds to the current one (the value is kept raw, after
     * the first '='), blank lines and lines starting with ';' or '#' are skipped. Keys before the
     * first section go to the section "".
     */
    public HashMap loadIniFromStream(InputStream input) throws Exception {
        HashMap content = new HashMap();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        HashMap section = null;
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.length() == 0 || trimmed.startsWith(";") || trimmed.startsWith("#")) {
                continue;
            }
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                section = new HashMap();
                content.put(trimmed.substring(1, trimmed.length() - 1), section);
                continue;
            }
            int equals = trimmed.indexOf('=');
            if (equals < 0) {
                continue;
            }
            if (section == null) {
                section = new HashMap();
                content.put("", section);
            }
            section.put(trimmed.substring(0, equals).trim(), trimmed.substring(equals + 1));
        }
        return content;
    }
}

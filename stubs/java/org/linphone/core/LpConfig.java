// Stand-in for the Linphone SIP engine (not served): the core's settings, key/value pairs by
// section, kept as strings in the engine's config file ("[section]" then "key=value" lines).
package org.linphone.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.TreeMap;

public class LpConfig {
    // "section/key", sorted so that a section's keys stay together
    final Map<String, String> values = new TreeMap<>();
    private final File file;

    /** Reads the file if there is one; null keeps the settings in memory only. */
    LpConfig(File file) {
        this.file = file;
        if (file == null || !file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String section = "";
            for (String line; (line = reader.readLine()) != null; ) {
                int equals = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1);
                } else if (equals > 0) {
                    values.put(section + "/" + line.substring(0, equals), line.substring(equals + 1));
                }
            }
        } catch (IOException e) {
            throw new LinphoneCoreException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    /** Writes the settings to the file. */
    public void sync() {
        if (file == null) {
            return;
        }
        try (Writer writer = new FileWriter(file)) {
            String section = null;
            for (Map.Entry<String, String> entry : values.entrySet()) {
                int slash = entry.getKey().indexOf('/');
                if (!entry.getKey().substring(0, slash).equals(section)) {
                    section = entry.getKey().substring(0, slash);
                    writer.write("[" + section + "]\n");
                }
                writer.write(entry.getKey().substring(slash + 1) + "=" + entry.getValue() + "\n");
            }
        } catch (IOException e) {
            throw new LinphoneCoreException("Cannot write " + file + ": " + e.getMessage());
        }
    }

    public String getString(String section, String key, String defaultValue) {
        String value = values.get(section + "/" + key);
        return value == null ? defaultValue : value;
    }

    /** A null value removes the key. */
    public void setString(String section, String key, String value) {
        if (value == null) {
            values.remove(section + "/" + key);
        } else {
            values.put(section + "/" + key, value);
        }
    }

    public int getInt(String section, String key, int defaultValue) {
        String value = getString(section, key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(String section, String key, int value) {
        setString(section, key, String.valueOf(value));
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        String value = getString(section, key, null);
        // Only "1" counts as true here; the Linphone engine reads a boolean setting as an integer,
        // so there any non-zero number such as "2" is true as well.
        return value == null ? defaultValue : "1".equals(value);
    }

    public void setBool(String section, String key, boolean value) {
        setString(section, key, value ? "1" : "0");
    }
}

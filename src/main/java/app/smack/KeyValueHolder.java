/*
 * Holds a string key and value with an integer rank; only the key and value have getters.
 */
package app.smack;

class KeyValueHolder {
    private String key;
    private String value;
    private int rank;
    KeyValueHolder(String key, String value, int rank) {
        this.key = key;
        this.value = value;
        this.rank = rank;
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }
}

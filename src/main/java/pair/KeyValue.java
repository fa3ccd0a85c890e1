/*
 * Mutable pair of strings; the key is read directly, only value has a getter.
 */
package pair;

public class KeyValue {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

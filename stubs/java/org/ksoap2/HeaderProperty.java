// Stand-in for org.ksoap2.HeaderProperty (ksoap2-android, not served by any registry): only the members the app uses.
package org.ksoap2;

/**
 * One HTTP header: name and value.
 */
public class HeaderProperty {

    private final String key;

    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

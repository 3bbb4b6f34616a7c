// Stand-in for org.ksoap2.serialization.SoapObject (ksoap2-android, not served by any registry): only the members
// the app uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element of a SOAP body: its namespace, its name and its named children in order. Sent values are
 * written as their text; in a reply a child is a String (text) or, when it has child elements, a SoapObject.
 */
public class SoapObject {

    private final String namespace;

    private final String name;

    private final List<String> propertyNames = new ArrayList<String>();

    private final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String propertyName, Object value) {
        propertyNames.add(propertyName);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public Object getProperty(String propertyName) {
        int index = propertyNames.indexOf(propertyName);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + propertyName);
        }
        return propertyValues.get(index);
    }

    public String getPropertyAsString(String propertyName) {
        Object value = getProperty(propertyName);
        return value == null ? null : value.toString();
    }
}

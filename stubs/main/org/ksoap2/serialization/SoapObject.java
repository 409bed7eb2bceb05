package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Stands in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2-android is not served here):
 * an element with child elements, that is a request (a method with its parameters) or a complex
 * part of a reply. Its properties are its children in order.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** name{child=value; ...}; an empty element reads "anyType{}". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo property : properties) {
            text.append(property.name).append('=').append(property.value).append("; ");
        }
        return text.append('}').toString();
    }
}

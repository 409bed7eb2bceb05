package org.ksoap2.serialization;

/**
 * Stands in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2-android is not served
 * here): one named value of a SoapObject.
 */
public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

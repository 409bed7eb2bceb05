package org.ksoap2.serialization;

/**
 * Stands in for ksoap2's org.ksoap2.serialization.SoapPrimitive (ksoap2-android is not served
 * here): an element of a reply that holds only text; toString() is that text.
 */
public class SoapPrimitive {
    final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stands in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2-android is not served here): a SOAP 1.1
 * envelope. bodyOut is what is sent, bodyIn what came back (a SoapObject or a SoapFault).
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    public Object bodyIn;
    public Object bodyOut;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the whole envelope, bodyOut in its Body. */
    public abstract void write(XmlSerializer writer) throws IOException;

    /** Reads a whole reply envelope into bodyIn. */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}

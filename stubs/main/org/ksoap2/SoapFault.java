package org.ksoap2;

import java.io.IOException;

/**
 * Stands in for ksoap2's org.ksoap2.SoapFault (ksoap2-android is not served here): a reply whose
 * Body held a soap:Fault. Its message is the fault string.
 */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}

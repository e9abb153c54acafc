package org.ksoap2;

/**
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry here): the body of a SOAP
 * request (bodyOut) and of its reply (bodyIn).
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public Object bodyIn;

    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}

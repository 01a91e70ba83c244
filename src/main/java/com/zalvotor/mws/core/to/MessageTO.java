/*
 * Mutable bean holding the request parts that SignatureUtil.computeSignature turns into the string
 * to sign. Callers fill it before signing or checking a request, and the auth key travels with
 * those parts.
 */
package com.zalvotor.mws.core.to;

/**
 * The parts of a request that are signed, with the auth key that carries the signature.
 */
public class MessageTO {

    /**
     * Whole auth key in the form "MWS username:signature", optionally followed by ":timestamp" as
     * the tests build it.
     */
    private String authKey;

    private String contentType;

    /**
     * A null value here is signed as an empty line, as the GET vector in SignatureUtilTest shows.
     */
    private String contentMD5;

    private String method;

    private String path;

    private String pinNumber;

    /**
     * Signed on its own line just before the path, and only when set; a null host leaves that line
     * out.
     */
    private String host;

    private String timestamp;

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPinNumber() {
        return pinNumber;
    }

    public void setPinNumber(String pinNumber) {
        this.pinNumber = pinNumber;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

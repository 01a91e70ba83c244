/*
 * Mutable holder for the username and timestamp that AuthUtil.extractAuthInfo parses and
 * AuthenticationHandler.handleRequest receives.
 */
package com.zalvotor.mws.core.to;

/**
 * The username and timestamp taken from a request's auth key.
 */
public class AuthInfo {

    private String username;

    private String timestamp;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as null.
        return "AuthInfo{username=" + username + ", timestamp=" + timestamp + "}";
    }
}

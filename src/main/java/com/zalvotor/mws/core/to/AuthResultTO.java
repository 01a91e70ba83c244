/*
 * Holds an authentication outcome and a message for the user; AuthenticationHandler builds one
 * only for failures and passes the message into its exception.
 */
package com.zalvotor.mws.core.to;

public class AuthResultTO {
    
    private boolean isAuthenticated;

    private String additionalInfo;

    public AuthResultTO(boolean authenticated, String additionalInfo){
	this.isAuthenticated = authenticated;
	this.additionalInfo = additionalInfo;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
    
    
}

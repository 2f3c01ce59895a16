/*
 * Carries the server, security token and user ID of one session as plain mutable strings. The
 * constructor sets them together, and setters change them one at a time; nothing here checks or
 * combines them.
 */
package com.mivarex.common.data;

public class SessionToken {
    // Constructor
    public SessionToken(String server, String securityToken, String userID) {
        this.server = server;
        this.securityToken = securityToken;
        this.userID = userID;
    }

    // Accessors
    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getServer() {
        return server;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    // Data
    private String server = "";
    private String securityToken = "";
    private String userID = "";
}

/*
 * Holds one set of JDBC connection settings as a mutable bean filled in by setters. Each String
 * setter stores null for null or empty input, so a reader only has to test for null to find an
 * unset value. The int and boolean fields each have two setters. One takes the typed value
 * directly. The other parses a string and falls back to a caller-supplied default when that string
 * is null or empty.
 */
package com.ibm.dnp.admt.common;

/**
 * JDBC configuration attributes.
 * 
 */
public class JDBCAttributes {
    public JDBCAttributes()
    {
        return;
    }

	public String getDriverClassName() {
    	return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
    	this.driverClassName = (driverClassName != null && driverClassName.length() > 0) ? driverClassName : null;
    }

    public String getServer() { 
    	return server;
    }

    public void setServer(String server) { 
    	this.server = (server != null && server.length() > 0) ? server : null;
    }

    public int getPort() { 
    	return port;
    }

    public void setPort(int port) { 
    	this.port = port; 
    }
    
    /**
     * Example: ("", 50000) and (null, 50000) both store 50000, while ("50001", 50000) stores
     * 50001. Text such as "abc" makes Integer.parseInt throw before the assignment, so the
     * previous port is kept and the exception reaches the caller.
     */
    public void setPort(String portStr, int defPort) throws NumberFormatException { 
    	this.port = (portStr != null && portStr.length() > 0) ? Integer.parseInt(portStr) : defPort; 
    }    

    public String getDatabase() {
    	return database;
    }

    public void setDatabase(String database) {
    	this.database = (database != null && database.length() > 0) ? database : null;
    }

    public String getSsid() {
    	return ssid;
    }

    public void setSsid(String ssid) {
    	this.ssid = (ssid != null && ssid.length() > 0) ? ssid : null;
    }

    public String getUserID() {
    	return userID;
    }

    public void setUserID(String userID) {
    	this.userID = (userID != null && userID.length() > 0) ? userID : null;
    }

    public String getPassword() {
    	return password;
    }

    public void setPassword(String password) {
    	this.password = (password != null && password.length() > 0) ? password : null;
    }

    public boolean isAuthorization() { 
    	return authorization; 
    }

    public void setAuthorization(boolean authorization) { 
    	this.authorization = authorization; 
    }
    
    /**
     * Boolean.parseBoolean never throws. Any non-empty text other than "true" in any letter case,
     * such as "yes", stores false, and only null or empty text takes the default.
     */
    public void setAuthorization(String authorizationStr, boolean defAuthorization) { 
    	this.authorization = (authorizationStr != null && authorizationStr.length() > 0) 
    			? Boolean.parseBoolean(authorizationStr) : defAuthorization;
    }

    public int getDriverType() {
    	return driverType;
    }

    public void setDriverType(int driverType) {
    	this.driverType = driverType;
    }

    /**
     * Works like setPort(String, int): empty text takes the default, and malformed text throws and
     * leaves the old value in place.
     */
    public void setDriverType(String driverTypeStr, int defDriverType) throws NumberFormatException {
    	this.driverType = (driverTypeStr != null && driverTypeStr.length() > 0) ? Integer.parseInt(driverTypeStr) : defDriverType;
    }
    
    public int getLoginTimeout() {
    	return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
    	this.loginTimeout = loginTimeout;
    }

    /**
     * Works like setPort(String, int): empty text takes the default, and malformed text throws and
     * leaves the old value in place.
     */
    public void setLoginTimeout(String loginTimeoutStr, int defLoginTimeout) throws NumberFormatException {
    	this.loginTimeout = (loginTimeoutStr != null && loginTimeoutStr.length() > 0) ? Integer.parseInt(loginTimeoutStr) : defLoginTimeout;
    }

    public String getDescription() {
    	return description;
    }

    public void setDescription(String description) {
    	this.description = (description != null && description.length() > 0) ? description : null;
    }

    public int getTraceLevel() {
    	return traceLevel;
    }

    public void setTraceLevel(int traceLevel) {
    	this.traceLevel = traceLevel;
    }

    /**
     * Works like setPort(String, int): empty text takes the default, and malformed text throws and
     * leaves the old value in place.
     */
    public void setTraceLevel(String traceLevelStr, int defTraceLevel) throws NumberFormatException {
    	this.traceLevel = (traceLevelStr != null && traceLevelStr.length() > 0) ? Integer.parseInt(traceLevelStr) : defTraceLevel;
    }

    public String getTraceFilePath() {
    	return traceFilePath;
    }

    public void setTraceFilePath(String traceFilePath) {
    	this.traceFilePath = (traceFilePath != null && traceFilePath.length() > 0) ? traceFilePath : null;
    }

    public String getSubprotocol() {
    	return subprotocol;
    }

    public void setSubprotocol(String subprotocol) {
    	this.subprotocol = (subprotocol != null && subprotocol.length() > 0) ? subprotocol : null;
    }

    /**
     * No field is set by the constructor, so until a setter runs the String fields are null, the
     * int fields are 0 and authorization is false.
     */
    private String driverClassName;
    private String server;
    private int port;
    private String database;
    private String ssid;
    private String userID;
    private String password;
    private boolean authorization;
    private int driverType;
    private int loginTimeout;
    private String description;
    private int traceLevel;
    private String traceFilePath;
    private String subprotocol;
}

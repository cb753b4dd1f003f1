/*
 * Holds the connection and pool settings for one database: type, URL, credentials, pool sizes,
 * idle and eviction timings, validation query and abandon handling. Both constructors take the
 * type either as an enum or as a string parsed by EnumDbType.getEnum, store the initial and
 * maximum counts and reset incremental to 1. All other settings keep their field defaults until
 * their setters are called. There is no no-argument constructor, so every instance starts with a
 * type, URL, credentials and sizes.
 */
package com.zenbetia.define.common;

import com.zenbetia.define.enums.EnumDbType;

public class DB_INFO {
    private EnumDbType databaseType= EnumDbType.EnumDbTypeNull;
    private String url="";
    private String user="";
    private String psw="";
    private int minNum=0;
    private int maxNum=0;
    private int incremental=1;
    /**
     * Idle bounds default to 5 and 30 and are set apart from minNum and maxNum.
     */
    private int minIdle=5;
    private int maxIdle=30;
    private boolean testWhileIdle=false;
    /**
     * Used with testWhileIdle, which is off by default, so the query does nothing until that flag
     * is set.
     */
    private String validationQuery="select 1";
    /**
     * 1200000 ms is 20 minutes of idle time before eviction; runs happen every 600000 ms, which is
     * 10 minutes.
     */
    private long minEvictableIdleTimeMillis =1200000;
    private long timeBetweenEvictionRunsMillis=600000;
    /**
     * The default of 1000 is one second.
     */
    private int maxWaitMillis=1000;//milliseconds
    private boolean bDebug= false;
    private String key="";
    private int removeAbandonedTimeout = 180;
    private boolean removeAbandoned = true;

    public EnumDbType getDatabaseType() {
        return databaseType;
    }

    /**
     * Gives the enum's toString text with one rename: "sqlserver" becomes "sql", and every other
     * value passes through unchanged.
     */
    @Deprecated
    public String getDbType() {
        String s = databaseType.toString();
        if(s.equals("sqlserver"))
            s = "sql";
        return s;
    }

    public void setDbType(EnumDbType dbType) {
        this.databaseType = dbType;
    }
    /**
     * How an unknown name maps is left to EnumDbType.getEnum.
     */
    public void setDbType(String dbType) {
        this.databaseType = EnumDbType.getEnum(dbType);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public int getMinNum() {
        return minNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getIncremental() {
        return incremental;
    }

    public void setIncremental(int incremental) {
        this.incremental = incremental;
    }

    /**
     * initNum is stored as minNum and maxConn as maxNum.
     */
    public DB_INFO(EnumDbType dbType,String url,String user,String psw,int initNum,int maxConn)
    {
        this.databaseType=dbType;
        this.url=url;
        this.user=user;
        this.psw=psw;
        this.minNum=initNum;
        this.maxNum=maxConn;
        this.incremental=1;
    }

    /**
     * Same as the enum constructor except the type text goes through EnumDbType.getEnum.
     */
    public DB_INFO(String dbType,String url,String user,String psw,int initNum,int maxConn)
    {
        this.databaseType=EnumDbType.getEnum(dbType);
        this.url=url;
        this.user=user;
        this.psw=psw;
        this.minNum=initNum;
        this.maxNum=maxConn;
        this.incremental=1;
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    public boolean isTestWhileIdle() {
        return testWhileIdle;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
        this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
    }

    public long getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis;
    }

    public void setMaxWaitMillis(int maxWaitMillis) {
        this.maxWaitMillis = maxWaitMillis;
    }

    public int getMaxWaitMillis() {
        return maxWaitMillis;
    }

    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    public long getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis;
    }

    public void setbDebug(boolean bDebug) {
        this.bDebug = bDebug;
    }

    public boolean isbDebug() {
        return bDebug;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setRemoveAbandoned(boolean v){
        removeAbandoned = v;
    }

    public boolean isRemoveAbandoned(){
        return removeAbandoned;
    }

    public void setRemoveAbandonedTimeout(int v){
        removeAbandonedTimeout = v;
    }

    public int getRemoveAbandonedTimeout(){
        return removeAbandonedTimeout;
    }

    public void setMaxIdle(int v){
        maxIdle = v;
    }

    public int getMaxIdle(){
        return maxIdle;
    }

    public void setMinIdle(int v) {
        minIdle = v;
    }

    public int getMinIdle() {
        return minIdle;
    }
}

/*
 * Lists the property keys for database and retry settings, each wrapped as a constant so that
 * lookups go through getParameterName.
 */
package com.zalvotor.mws.core.dao;

public enum DatabaseParameters {
    DATABASE_DB_URL("database.url"),
    DATABASE_DRIVERNAME("database.driver.name"),
    DATABASE_DATABASENAME("database.database.name"),
    DATABASE_USERNAME("database.username"),
    DATABASE_PASSWORD("database.password"),
    /**
     * MwsProperties reads this key from the conf/mws bundle and parses it as an int.
     */
    DATABASE_USER_RETRY_COUNT("database.user.retry.count"),
    DATABASE_CONN_MIN_COUNT("database.connection.min.count"),
    DATABASE_CONN_MAX_COUNT("database.connection.max.count"),
    DATABASE_HDBC_USERNAME("hdbc.username"),
    DATABASE_HDBC_PASSWORD("hdbc.password"),
    DATABASE_HDBC_URL("hdbc.url");



    private String parameterName;

    DatabaseParameters(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return parameterName;
    }

}

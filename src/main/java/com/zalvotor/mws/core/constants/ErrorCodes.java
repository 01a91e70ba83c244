/*
 * Gives each authentication failure a stable code of the form AUTH-nnn, which is passed to
 * UserAuthenticationException along with a message. In the code shown, JdbcDaoImpl raises AUTH-012
 * for connection failures, AUTH-003 for failed queries and AUTH-006 for failed updates.
 * MwsProperties raises AUTH-008 for a retry count that does not parse.
 */
package com.zalvotor.mws.core.constants;

public interface ErrorCodes {

    public static final String EXCEPTION_INCORRECT_CREDENTIALS = "AUTH-000";
    public static final String EXCEPTION_GENERATION_OF_SIGNATURE = "AUTH-001";
    public static final String EXCEPTION_EXTRACTION_OF_AUTH_INFO = "AUTH-002";
    /**
     * Raised by getUserInformation when preparing or running the select fails, not when getting a
     * connection.
     */
    public static final String EXCEPTION_DATABASE_ACCESS = "AUTH-003";
    public static final String EXCEPTION_IN_RETRIEVING_USER_INFO_FROM_DB = "AUTH-004";
    public static final String EXCEPTION_IN_INSERTION_OF_LOGIN_ATTEMPT_INFO = "AUTH-005";
    public static final String EXCEPTION_IN_UPDATING_OF_LOGIN_COUNT = "AUTH-006";
    public static final String EXCEPTION_IN_PARSING_TIMESTAMP_FROM_REQUEST = "AUTH-007";
    public static final String EXCEPTION_EXTRACTION_OF_DB_INFO = "AUTH-008";
    public static final String EXCEPTION_IN_DECODING_AUTH_INFO = "AUTH-009";
    public static final String EXCEPTION_IN_GENERATING_JSON_RESPONSE = "AUTH-010";
    public static final String EXCEPTION_IN_HDBC_RESPONSE = "AUTH-011";
    /**
     * Used both for a null DataSource in the JdbcDaoImpl constructor and for a failed
     * getConnection call.
     */
    public static final String EXCEPTION_IN_CREATING_DATABASE_CONNECTION= "AUTH-012";

}

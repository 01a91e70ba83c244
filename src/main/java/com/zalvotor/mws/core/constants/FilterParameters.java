/*
 * Pairs each filter init-parameter name with its default value.
 * FilterConfigProperties.retrieveParameters walks values() and stores, under each parameter name,
 * the web.xml value when present or the default otherwise. Adding a constant therefore adds a key
 * to that map automatically.
 */
package com.zalvotor.mws.core.constants;

/**
 * Enum created for defining values in authentication filter
 *
 */
public enum FilterParameters {
    WS_SECURITY_MAXIMUM_TIME("security_maximum_time_skew", AuthConstants.DEFAULT_SKEW_TIME),
    WS_SECURITY_AUTH_KEY_HEADER_NAME("security_header_name", AuthConstants.DEFAULT_AUTH_KEY_HEADER_NAME),
    WS_SECURITY_PIN_NUMBER_HEADER_NAME("security_pin_number", AuthConstants.DEFAULT_AUTH_KEY_PIN_NUMBER),
    WS_SECURITY_TIMEZONE_HEADER_NAME("timezone_header_name", AuthConstants.DEFAULT_TIMEZONE_HEADER_NAME),
    WS_SECURITY_SIGNATURE_ALGORITHM("security_signature_algorithm", AuthConstants.DEFAULT_ENCODING_ALGORITH),
    WS_SECURITY_ENCODING("security_encoding", AuthConstants.DEFAULT_ENCODE_TYPE),
    WS_SECURITY_SEPARATOR("security_separator", AuthConstants.DEFAULT_SEPARATOR),
    WS_SECURITY_SUB_HEADER("security_sub_header", AuthConstants.DEFAULT_SUB_HEADER),
    /**
     * The one-argument constructor leaves defaultValue null, so this key maps to null when web.xml
     * omits it.
     */
    WS_SECURITY_CANONICALIZED_HEADER("security_canonicalized_suffix"),
    WS_TIMESTAMP_VALIDATION("timestamp_validation_is_enabled", AuthConstants.DEFAULT_TIMESTAMP_VALIDATION_IS_ENABLED),
    /**
     * Boolean flags are held as the strings "true" and "false". This literal and
     * Boolean.FALSE.toString() below give the same value.
     */
    WS_HDBC_FILTER_TRUE("hdbc_database_connectivity"  ,"false"),
    WS_PROPS_PATH("properties_path"),
    WS_FILTER_USER_UPDATE("filter_user_update",Boolean.FALSE.toString());

    private String parameterName;
    private String defaultValue;

    /**
     * Used by constants that have no default; getDefaultValue then returns null.
     */
    FilterParameters(String parameterName) {
        this.parameterName = parameterName;
    }

    FilterParameters(String parameterName, String defaultValue) {
        this.parameterName = parameterName;
        this.defaultValue = defaultValue;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }


}

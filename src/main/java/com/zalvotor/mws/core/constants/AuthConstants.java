/*
 * Names the fixed strings the authentication module shares: separators, header names, HTTP method
 * names and the default values behind the filter parameters. FilterParameters uses most of the
 * DEFAULT_ constants as fallbacks when web.xml gives no value. The defaults are strings, even for
 * numbers and booleans, because filter init parameters are read as strings.
 */
package com.zalvotor.mws.core.constants;

/**
 * This interface acts repository for constants used in authentication module
 *
 */
public interface AuthConstants {
    public static final String EMPTY_STRING = "";
    public static final String EQUAL_SIGN = "=";
    public static final String AMPERSAND = "&";
    public static final String ERROR_CODE_401 = "401";

    public static final String CONTENT_MD5 = "content-md5";
    public static final String CONTENT_TYPE = "content-type";

    public static final String HOST_KEYWORD = "Host";
    public static final String GET_REQUEST_METHOD = "GET";
    public static final String DELETE_REQUEST_METHOD = "DELETE";
    /**
     * A standard Java Mac algorithm name, used as the default for security_signature_algorithm.
     */
    public static final String DEFAULT_ENCODING_ALGORITH = "HmacSHA1";
    public static final String DEFAULT_AUTH_KEY_HEADER_NAME = "Authorization";

    /**
     * Default name of the header that carries the pin number, used when security_pin_number is not
     * configured.
     */
    public static final String DEFAULT_AUTH_KEY_PIN_NUMBER = "Access-code";

    public static final String DEFAULT_TIMEZONE_HEADER_NAME = "Timezone";
    public static final String DEFAULT_MWS_KEY_NAME = "MWS";
    public static final String DEFAULT_SEPARATOR = ":";
    /**
     * Default for security_maximum_time_skew, kept as a string like every filter default.
     */
    public static final String DEFAULT_SKEW_TIME = "900";
    /**
     * A charset alias that Java accepts for UTF-8, used as the default for security_encoding.
     */
    public static final String DEFAULT_ENCODE_TYPE = "UTF8";
    public static final String DEFAULT_SUB_HEADER = "MWS";
    public static final String DEFAULT_TIMESTAMP_VALIDATION_IS_ENABLED = "false";
    public static final String DEFAULT_RESOURCES_PATH = "resources";
    /**
     * The prefix and suffix are kept as separate strings so that a name can be placed between
     * them.
     */
    public static final String TIMESTAMP_HEADER_PREFIX = "X-";
    public static final String TIMESTAMP_HEADER_SUFFIX = "-Date";
    public static final String TRUE_KEYWORD = "true";
}

/*
 * Runs checks before the signature is verified: lockout expiry, whether a header auth key is
 * usable, and timestamp skew. validateDate compares the request timestamp, in seconds, with
 * AuthUtil.getDateInTimeZone for the header's timezone against a configured maximum.
 */
package com.zalvotor.mws.core.util;

import com.zalvotor.mws.core.constants.AuthConstants;
import com.zalvotor.mws.core.constants.ErrorCodes;
import com.zalvotor.mws.core.constants.FilterConfigProperties;
import com.zalvotor.mws.core.constants.FilterParameters;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.UserTO;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeUtils;

public class ValidationUtil {
    private final static Logger logger = Logger.getLogger(ValidationUtil.class);

    /**
     * This is 86,400,000 milliseconds.
     */
    private static final Long DAY_IN_MILLIS = 60 * 60 * 24 * 1000L;

    /**
     * The given object is changed in place and also returned. It needs strictly more than a day
     * since the last login, and a null last login leaves the user unchanged.
     */
    public static UserTO verifyLastLoginExpires24Hours(UserTO userTO) {
        if (userTO != null) {
            Long timeInDb = userTO.getLastLoginDate();
            if (timeInDb != null) {
        	// Joda's clock can be fixed through DateTimeUtils, which makes the day boundary
        	// testable.
        	long currentTimeMiliSeconds = DateTimeUtils.currentTimeMillis();
        	if (currentTimeMiliSeconds - timeInDb > DAY_IN_MILLIS) {
        	    userTO.setActive(true);
        	    userTO.setPwRetryCount(0);
        	}
            }
        }
        return userTO;
    }

    public static boolean isAuthKeyValid(final String authKey) {

	// Usable only if the key contains the configured sub-header text; otherwise
	// AuthenticationHandler falls back to the request parameter.
	return (authKey != null && !authKey.isEmpty() && authKey.contains(FilterConfigProperties
		.getPropertyMapElement(FilterParameters.WS_SECURITY_SUB_HEADER)));

    }

    /**
     * Method will evaluate whether the timestamp in request is within the
     * configured maximum skew time of the time in the given timezone
     * 
     * @param timeStamp
     * @param timeZone
     * @throws UserAuthenticationException
     */
    public static boolean validateDate(final String timeStamp,final String timeZone) throws UserAuthenticationException {

	logger.debug("Commencing validating of date - Timestamp in header [" + timeStamp
		+ "] :: Timezone in header :: ["+timeZone+"]");

	final String timestampConfigString = FilterConfigProperties
		.getPropertyMapElement(FilterParameters.WS_TIMESTAMP_VALIDATION);

	boolean isValid = false;

	// With validation disabled the result is true even for a null timestamp.
	if (AuthConstants.TRUE_KEYWORD.equalsIgnoreCase(timestampConfigString)) {

	    // A null timestamp, or a null or empty timezone, leaves the result false.
	    if (timeStamp != null) {
			try {
				
				Long seconds = null;
				if(timeZone != null && !timeZone.isEmpty()){
					logger.debug("Time zone is :: ["+timeZone+"]");
					seconds = AuthUtil.getDateInTimeZone(timeZone);
					
					if(seconds!=null){
						// With a zone time of 1000 and a timestamp of 940 the difference is 60.
						// With a maximum of 300 that is valid; a difference equal to the maximum
						// is not.
						long difference = Math.abs(seconds - Long.parseLong(timeStamp));
						logger.debug("Difference in seconds :: " +difference);
						logger.debug("difference in hrs"+difference / 60 / 60);
	
						// A non-numeric maximum also throws NumberFormatException here and is
						// reported as a timestamp parse error.
						final long maxSkewTime = Long
							.parseLong(FilterConfigProperties
								.getPropertyMapElement(FilterParameters.WS_SECURITY_MAXIMUM_TIME));
						logger.debug("The configured max skew time :: [" + maxSkewTime + "]");

						isValid = (difference < maxSkewTime);
						logger.debug("Is timestamp valid :: " + isValid);
					}
			    }	 
				
			} catch (NumberFormatException e) {
			    String message = "Error in parsing the timestamp [" + timeStamp + "] received in request !";
			    throw new UserAuthenticationException(ErrorCodes.EXCEPTION_IN_PARSING_TIMESTAMP_FROM_REQUEST, message, e);
			}
	    }
	} else {
	    logger.debug("Timestamp expiration validation is disabled! hence bypassing timestamp validation!");
	    isValid = true;
	}
	return isValid;
    }
}

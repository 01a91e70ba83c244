/*
 * Authenticates web service requests by checking a signature sent with the request against one
 * computed from the user's stored password. The HTTP overload gathers the message fields, auth
 * key, timestamp and timezone header, then hands them to the synchronized overload. That overload
 * checks timestamp skew, loads the user by username and pin, and may reactivate a locked user. It
 * verifies the signature, then records the outcome in the user's retry count through
 * processPostAuth. Every failure ends in a UserAuthenticationException. A successful reset of the
 * retry count runs on this handler's own thread pool, which shutdownExecutor stops.
 */
package com.zalvotor.mws.core.security;

import com.zalvotor.mws.core.constants.ErrorCodes;
import com.zalvotor.mws.core.constants.FilterConfigProperties;
import com.zalvotor.mws.core.constants.FilterParameters;
import com.zalvotor.mws.core.dao.GenericDao;
import com.zalvotor.mws.core.dao.JdbcDaoImpl;
import com.zalvotor.mws.core.dao.MwsProperties;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.AuthInfo;
import com.zalvotor.mws.core.to.AuthResultTO;
import com.zalvotor.mws.core.to.MessageTO;
import com.zalvotor.mws.core.to.UserTO;
import com.zalvotor.mws.core.util.AuthUtil;
import com.zalvotor.mws.core.util.SignatureUtil;
import com.zalvotor.mws.core.util.ValidationUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class AuthenticationHandler {

    private final static Logger logger = Logger.getLogger(AuthenticationHandler.class);

    private GenericDao genericDao;

    /**
     * Used only by updateRetryCount for the success-path reset. It is created in the constructor
     * and stopped by shutdownExecutor.
     */
    private ExecutorService executorService = null;

    public AuthenticationHandler(final DataSource dataSource) throws UserAuthenticationException {
	
	// Threads are created on demand and reused, so a reset write does not block the synchronized
	// authentication path.
	this.executorService = Executors.newCachedThreadPool();
	
	this.genericDao = new JdbcDaoImpl(dataSource);
	logger.debug("dao object instantiated " + this.genericDao);
    }

    /**
     * 
     * Authenticates an already extracted message and auth info.
     * Synchronized, and a failed try is counted before it returns, so that concurrent tries
     * each read the count that the one before left.
     * 
     * @param messageTO
     * @param authInfo
     * @param timeZoneInHeader
     * @throws UserAuthenticationException
     */
    public synchronized AuthInfo handleRequest(MessageTO messageTO, AuthInfo authInfo, String timeZoneInHeader)
	    throws UserAuthenticationException {

	// This stays false unless the signature check runs and passes. A bad timestamp, an unknown
	// user or a still-inactive user all fall through to the exception below.
	boolean isAuthenticated = false;
	AuthResultTO authResultTO = null;

	// validateDate itself throws when the timestamp is not a number, so that case never reaches
	// the else branch.
	if (ValidationUtil.validateDate(authInfo.getTimestamp(), timeZoneInHeader)) {

	    // The timestamp must be on the message before signing, because computeSignature puts it
	    // into the string to sign.
	    messageTO.setTimestamp(authInfo.getTimestamp());

	    // Null means no user matches this username and pin. processPostAuth is then skipped, so no
	    // attempt is counted and the exception carries no extra info.
	    UserTO userTO = genericDao.getUserInformation(authInfo.getUsername(), messageTO.getPinNumber());

	    if (userTO != null) {

		// A locked user whose last login is more than a day old comes back active with a retry
		// count of 0 on the same object.
		if (!userTO.isActive()) {
		    userTO = ValidationUtil.verifyLastLoginExpires24Hours(userTO);
		}

		// A user who is still inactive skips the signature check, but processPostAuth below still
		// counts a failed attempt.
		if (userTO.isActive()) {
		    isAuthenticated = SignatureUtil.authenticate(userTO.getEncryptedPassword(), messageTO);
		}
		// This returns null on success, or a result carrying the message to show the user on
		// failure.
		authResultTO = processPostAuth(userTO, isAuthenticated, messageTO.getPinNumber());
	    }
	} else {
	    logger.error("Timestamp validation has failed! Terminating processing of authentication!");
	}

	if (!isAuthenticated) { // send exception
	    String message = "User is NOT authenticated! Therefore cannot process the request!";
	    logger.error(message);
	    // The additional info is the remaining-attempts or locked message built in
	    // processPostAuth.
	    throw new UserAuthenticationException(ErrorCodes.EXCEPTION_INCORRECT_CREDENTIALS, message,
		    (authResultTO != null ? authResultTO.getAdditionalInfo() : null));
	}

	return authInfo;
    }

    /**
     * 
     * Authenticates the given HTTP request.
     * 
     * @param httpServletRequest
     * @throws UserAuthenticationException
     * 
     */
    public AuthInfo handleRequest(HttpServletRequest httpServletRequest) throws UserAuthenticationException {

	logger.info("Entered method handleRequest!");

	// Extract authkey and timestamp from headers for the current
	// request
	/* take header from Header params */
	MessageTO messageTO = AuthUtil.populateMessageToFromHeader(httpServletRequest);
	
	// When the header value does not contain the configured sub-header, the auth key is read from
	// a request parameter instead, and that value may be null.
	String authKey = messageTO.getAuthKey();
	logger.debug("Authorization header [" + authKey + "]");

	/* Take header from query params */
	authKey = ValidationUtil.isAuthKeyValid(authKey) ? authKey : AuthUtil.extractAuthKeyFromParameter(authKey,
		httpServletRequest);
	messageTO.setAuthKey(authKey);

	// Parse authKey to extract username
	AuthInfo authInfo = AuthUtil.extractAuthInfo(authKey, AuthUtil.extractTimestampHeader(httpServletRequest));

	String timeZoneInHeader = httpServletRequest.getHeader(FilterConfigProperties
		.getPropertyMapElement(FilterParameters.WS_SECURITY_TIMEZONE_HEADER_NAME));

	// The call goes through the synchronized overload, so retry-count reads and writes from
	// concurrent requests are serialized.
	return this.handleRequest(messageTO, authInfo, timeZoneInHeader);
    }

    /**
     * On success the count is reset asynchronously; on failure it is written synchronously. For
     * example, with a configured limit of 3 and a stored count of 1, the message says 2 attempts
     * remain and 2 is stored. With a stored count of 3 the account is marked inactive and the
     * count stays 3.
     */
    private AuthResultTO processPostAuth(UserTO userTO, boolean isAuthenticated, String pinNumber)
	    throws UserAuthenticationException {
	Integer retryCount;
	AuthResultTO authResultTO = null;
	if (userTO != null) {
	    if (isAuthenticated) {

		int zeroRetryCount = 0;

		boolean isFilterUserUpdateEnabled = Boolean.parseBoolean(FilterConfigProperties
			.getPropertyMapElement(FilterParameters.WS_FILTER_USER_UPDATE));

		logger.debug("FilterUserUpdateEnabled {" + isFilterUserUpdateEnabled + "}");

		/* reset counts */
		if (!isFilterUserUpdateEnabled || (userTO.getPwRetryCount() != zeroRetryCount)) {
		    logger.debug("Updating retry count when user is authenticated.");
		    // The success path does not wait on the database, and a failed reset is only logged.
		    updateRetryCount(zeroRetryCount, isAuthenticated, userTO.getUserId(), pinNumber);
		}
	    } else {
		int retryCountConfig = MwsProperties.getInstance().getRetryCount();
		/* save retry attempt */
		retryCount = userTO.getPwRetryCount();
		if (retryCount < retryCountConfig) {
		    String message = "Invalid email and/or password. You have "
			    + (retryCountConfig - retryCount)
			    + " sign in attempts remaining.";
		    authResultTO = new AuthResultTO(false, message);

		    retryCount += 1;

		    // The active flag is passed through unchanged, so an inactive user who fails below the
		    // limit stays inactive.
		    genericDao.updateRetryCount(retryCount, userTO.isActive(), userTO.getUserId(), pinNumber);
		} else {
		    String message = "Your account has been locked for 24 hours. Please try signing in again later.";
		    authResultTO = new AuthResultTO(false, message);
		    // This deactivates the user and keeps the count as it is, so later failures land here
		    // again until the 24-hour reactivation applies.
		    genericDao.updateRetryCount(retryCount, false, userTO.getUserId(), pinNumber);
		}
	    }
	}
	return authResultTO;
    }

    /**
     * Updates the retry count asynchronously
     * @param retryCount
     * @param userStatus
     * @param userId
     * @param pinNumber
     * @throws UserAuthenticationException 
     */
    private void updateRetryCount(final Integer retryCount, final boolean userStatus, final String userId,
		 final String pinNumber) throws UserAuthenticationException {

	// Exceptions from the DAO are logged inside the task, because the caller has already returned.
	Runnable runnable = new Runnable() {

	    @Override
	    public void run() {
		try {
		    genericDao.updateRetryCount(retryCount, userStatus, userId, pinNumber);
		} catch (UserAuthenticationException e) {
		    logger.error("User Authentication Exception has been thrown", e);
		}
	    }
	};

	executorService.submit(runnable);
    }
    
    /**
     * Already submitted resets still finish. After shutdown, submit rejects new tasks with
     * RejectedExecutionException, so a later success that needs a reset fails there.
     */
    public void shutdownExecutor(){		
		if(executorService!=null && !executorService.isShutdown()){
			executorService.shutdown();
		}
    }

}

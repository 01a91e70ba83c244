/*
 * Static helpers that turn an HTTP request into the inputs for signature checking.
 * populateMessageToFromHeader collects the method, path, content headers, pin and a host prefix.
 * extractAuthKeyFromParameter and getAuthKeyFromQueryString read the auth key from elsewhere in
 * the request. extractAuthInfo splits the auth key into username and timestamp, and
 * getDateInTimeZone gives the current wall-clock time of a zone for skew checks. Header names, the
 * separator and the sub-header all come from FilterConfigProperties, so parsing depends on that
 * configuration.
 */
package com.zalvotor.mws.core.util;

import com.zalvotor.mws.core.constants.AuthConstants;
import com.zalvotor.mws.core.constants.ErrorCodes;
import com.zalvotor.mws.core.constants.FilterConfigProperties;
import com.zalvotor.mws.core.constants.FilterParameters;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.AuthInfo;
import com.zalvotor.mws.core.to.MessageTO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuthUtil {
	private final static Logger logger = Logger.getLogger(AuthUtil.class);
	/**
	 * This is the split pattern form of the prefix. With a limit of 2, any later '=' in the
	 * signature part stays intact.
	 */
	private static final String MWS_REGEX= "MWS\\=";
	private static final String MWS_KEYWORD_PREFIX = "MWS=";

	/**
	 * Method to obtain AuthInfo with details of username
	 * 
	 * @param authKeyString
	 * @param mwsTimeStampInHeader
	 * @return
	 * @throws UserAuthenticationException 
	 */
	public static AuthInfo extractAuthInfo(final String authKeyString, String mwsTimeStampInHeader) throws UserAuthenticationException {
		logger.debug("Entered extract Auth Info Method with authKeyString [" + authKeyString + "]");
		
		AuthInfo authInfo = new AuthInfo();

		if (authKeyString != null) {

			// This skips the key name plus the one character after it: a name of length 3 at index
			// 0 gives a start of 4. If the name is absent, indexOf gives -1, so the start equals
			// the name's length rather than going negative.
			int startIndex = authKeyString.indexOf(AuthConstants.DEFAULT_MWS_KEY_NAME)
					+ AuthConstants.DEFAULT_MWS_KEY_NAME.length() + 1;
			
			// The username ends at the first separator, so a username can never contain the
			// separator.
			int endIndex = authKeyString.indexOf(FilterConfigProperties.getPropertyMapElement(FilterParameters.WS_SECURITY_SEPARATOR));
			
			// If the indexes do not fit, the empty AuthInfo is returned rather than an exception
			// being thrown, and later timestamp and user checks reject it.
			if (startIndex >= 0 && endIndex >= 0 && startIndex < endIndex) {
				
				try {
					logger.debug("Valid indexes start index :: ["+startIndex+"] end Index :: ["+endIndex+"]");
					String username = authKeyString.substring(startIndex, endIndex);
					
					// Extract "mws" timestamp from authKeyString only if passed
					// value is null
					if (mwsTimeStampInHeader == null) {
						logger.debug("No mws data specified separately in header. Hence attempting to extract timestamp from auth key string..");
						// The timestamp comes from the text after the second separator.
						mwsTimeStampInHeader =  extractTimestamp(authKeyString, endIndex);
					}
					
					// Both values are trimmed, so surrounding spaces in the auth key do not affect
					// the user lookup or the timestamp parse.
					authInfo.setUsername(username == null ? "" : username.trim());
					authInfo.setTimestamp(mwsTimeStampInHeader == null ? "" : mwsTimeStampInHeader.trim());					
						
				} catch (ArrayIndexOutOfBoundsException aiobe) {
					logger.error("Auth Key not found "+aiobe.toString(), aiobe);
					throw new UserAuthenticationException(ErrorCodes.EXCEPTION_EXTRACTION_OF_AUTH_INFO, aiobe.getMessage(), aiobe);
				}
			}
		}
		logger.debug("extractAuthInfo() method returns authInfo object with details : " + authInfo.toString());
		return authInfo;
	}

	/**
	 * Method to extract timestamp 
	 * @param authKeyString
	 * @param endIndex
	 * @return
	 */
	private static String extractTimestamp(final String authKeyString, final int endIndex) {
		// The search begins past the first separator, and the start skips one character beyond the
		// match. With the auth key user:sig:123 and a separator of ':', the result is 123. With no
		// second separator, indexOf gives -1, the start becomes 0 and the whole auth key is
		// returned.
		int startIndex = authKeyString.indexOf(FilterConfigProperties.getPropertyMapElement(FilterParameters.WS_SECURITY_SEPARATOR), endIndex+1)
				+ ":".length();
		return authKeyString.substring(startIndex);
	}
	
	/**
	 * @param queryString
	 * @return Authorization QueryString signature
	 */
	public static String getAuthKeyFromQueryString(final String queryString) throws UnsupportedEncodingException {
		
		logger.debug("Entered getAuthKeyFromQueryString Method with queryString ["+queryString+"]");
		
		String authKeyString = null;
		if(queryString != null){
			String element = null;
			
			// The whole query string is decoded first. Only the first occurrence of Authorization
			// is used, up to the next '&' or the end.
			String queryStringInUtf8 = URLDecoder.decode(queryString, "UTF8");
			int index = queryStringInUtf8.indexOf("Authorization");
			if (index != -1) {
			    int indexOfAmpersand = queryStringInUtf8.indexOf("&", index);
			    if(indexOfAmpersand != -1) {
				element = queryStringInUtf8.substring(index, indexOfAmpersand);
			    } else {
				element = queryStringInUtf8.substring(index);
			    }
			}
		    
		    String[] queries = null;
		    
			if (element != null) {
				// An element of Authorization=MWS=bob:sig yields MWS=bob:sig. Without any MWS= the
				// split has one part and null is returned.
				queries = element.split(MWS_REGEX, 2);
				if (queries != null && queries.length == 2) {
				    authKeyString = MWS_KEYWORD_PREFIX + queries[1];
				}
			}
			
		} 
		logger.debug("Exit method getAuthKeyFromQueryString() with authKeyString ["+authKeyString+"]");
		return authKeyString;
	}
	
	/**
	 * The header name is the fixed prefix, the configured sub-header and the fixed suffix joined
	 * together. The result is null when the request lacks that header.
	 */
	public static String extractTimestampHeader(final HttpServletRequest httpServletRequest) {
	   
	    //fetch the security subheader from properties file. configured by user
	    final String securitySubHeader = FilterConfigProperties.getPropertyMapElement(FilterParameters.WS_SECURITY_SUB_HEADER);
	    
	    //Creating timestamp header name
	    final String timestampHeaderName = AuthConstants.TIMESTAMP_HEADER_PREFIX+securitySubHeader+AuthConstants.TIMESTAMP_HEADER_SUFFIX;
	    
	    logger.debug("The security sub header :: ["+securitySubHeader+"] timestampheaderName :: ["+timestampHeaderName+"]");
	    
	    return httpServletRequest.getHeader(timestampHeaderName);
	}
	
	/**
	 * Method to return the current time of the given timezone in seconds.
	 * @param timeZoneId
	 * @return
	 */
	public static long getDateInTimeZone(final String timeZoneId) {
		logger.debug("Received timezone id as input :: ["+timeZoneId+"] ***************");
		
	    // Unknown zone IDs give GMT rather than an error.
	    TimeZone tz = TimeZone.getTimeZone(timeZoneId);
	    logger.debug("Fetched timezone :: ["+tz.toString()+"] ***************");
	    
	    //create a calendar object which will represent timezone received.
	    Calendar timeZoneCalendar = new GregorianCalendar(tz);
	    
	    //create a normal calendar object with default timezone.
	    Calendar cal = Calendar.getInstance();
	    
	    //copy values to calendar object with default timezone from the calendar in received in timezone.
	    // so that time of this timezone is set as default time. 
	    cal.set(Calendar.YEAR, timeZoneCalendar.get(Calendar.YEAR));
	    // The zone's local date and time are copied into a calendar in the JVM default zone, so
	    // the result is shifted by the difference between the two offsets. For a zone two hours
	    // ahead of the default, the result is 7200 seconds above true epoch time. A client
	    // timestamp must therefore be that zone's local time read as if it were in the default
	    // zone.
	    cal.set(Calendar.MONTH, timeZoneCalendar.get(Calendar.MONTH));
	    cal.set(Calendar.DAY_OF_MONTH, timeZoneCalendar.get(Calendar.DAY_OF_MONTH));
	    cal.set(Calendar.HOUR_OF_DAY, timeZoneCalendar.get(Calendar.HOUR_OF_DAY));
	    cal.set(Calendar.MINUTE, timeZoneCalendar.get(Calendar.MINUTE));
	    cal.set(Calendar.SECOND, timeZoneCalendar.get(Calendar.SECOND));
	    cal.set(Calendar.MILLISECOND, timeZoneCalendar.get(Calendar.MILLISECOND));
	    
	    // Integer division drops the milliseconds.
	    return cal.getTimeInMillis() / 1000; // seconds, as represented in the timezone
	}

	/**
	 * Method to extract and return auth key from parameter.
	 * @param authKey
	 * @param httpServletRequest
	 * @return
	 * @throws UserAuthenticationException
	 */
	public static String extractAuthKeyFromParameter(String authKey, final HttpServletRequest httpServletRequest) throws UserAuthenticationException {
		logger.debug("Since auth key ["+authKey+"] is invalid..attempting to retrieve from set of parameters!");
		
		try {
			// The incoming value is only logged; the result is whatever parameter has the auth-key
			// header's name, or null if there is none.
			authKey = httpServletRequest.getParameter(FilterConfigProperties.getPropertyMapElement(FilterParameters.WS_SECURITY_AUTH_KEY_HEADER_NAME));
			authKey = authKey != null ? URLDecoder.decode(authKey, "UTF8") : authKey;
		} catch(UnsupportedEncodingException e) {
			String message = "Error in parsing auth information provided as a parameter to the request!";
			logger.error(message, e);
			throw new UserAuthenticationException(ErrorCodes.EXCEPTION_IN_DECODING_AUTH_INFO, message, e);
		}
		
		return authKey;
	}

	/**
	 * Method to populate and return Request To Object from header
	 * @param request
	 * @return
	 */
	public static MessageTO populateMessageToFromHeader(final HttpServletRequest request) {
		
		MessageTO messageTO = new MessageTO();
		
		String authorizationMws = request
				.getHeader(FilterConfigProperties.getPropertyMapElement(FilterParameters.WS_SECURITY_AUTH_KEY_HEADER_NAME));
		
		String pinNumber = request.getHeader(FilterConfigProperties
				.getPropertyMapElement(FilterParameters.WS_SECURITY_PIN_NUMBER_HEADER_NAME));
		
		String contentType = request.getHeader(AuthConstants.CONTENT_TYPE);
		String contentMd5 = request.getHeader(AuthConstants.CONTENT_MD5);
		String requestMethod = request.getMethod();
		String requestUri = request.getRequestURI();
		String host = request.getHeader(AuthConstants.HOST_KEYWORD);

		
		// Host is kept only up to the configured suffix: a host of api.example.com with a suffix
		// of .example.com gives api. If either is missing or the suffix is not found, host stays
		// null and the signature leaves out the host line.
		String canonicalizedSuffix = FilterConfigProperties
				.getPropertyMapElement(FilterParameters.WS_SECURITY_CANONICALIZED_HEADER);

		if(host != null && canonicalizedSuffix != null){
			int index = host.indexOf(canonicalizedSuffix);
			if (index != -1) {
				messageTO.setHost(host.substring(0, index));
			}
		}
		
		messageTO.setAuthKey(authorizationMws);
		messageTO.setContentType(contentType);
		messageTO.setContentMD5(contentMd5);
		messageTO.setMethod(requestMethod);
		messageTO.setPath(requestUri);
		messageTO.setPinNumber(pinNumber);
		
		
		return messageTO;
	}

	
}

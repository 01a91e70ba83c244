/*
 * Recomputes a request signature from the stored password and compares it with the client's auth
 * key. computeSignature builds a newline-joined string from the method, content MD5, content type,
 * timestamp, optional host and path. sign runs that string through a Mac whose algorithm and text
 * encoding come from configuration, then Base64-encodes the result. authenticate passes when that
 * encoding appears anywhere in the auth key.
 */
package com.zalvotor.mws.core.util;

import com.zalvotor.mws.core.constants.AuthConstants;
import com.zalvotor.mws.core.constants.ErrorCodes;
import com.zalvotor.mws.core.constants.FilterConfigProperties;
import com.zalvotor.mws.core.constants.FilterParameters;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.MessageTO;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Utility class for signing key and data
 * 
 */
public final class SignatureUtil {
	private final static Logger logger = Logger.getLogger(SignatureUtil.class);

	private final static String NEW_LINE = "\n";

	/**
	 * Method to authenticate user.
	 * 
	 */
	public static boolean authenticate(final String password, final MessageTO messageTO) throws UserAuthenticationException {
		boolean isAuthSuccess = false;

		// A null password or message returns false without computing anything.
		if (password != null && messageTO != null) {


			String signature = computeSignature(password, messageTO);
			String mwsAuthString = messageTO.getAuthKey();

			// The signature may sit at any position in the auth key, so the check is a substring
			// match.
			isAuthSuccess = (mwsAuthString != null && containsSignature(mwsAuthString, signature));

			if (!isAuthSuccess) {
				logger.error("Signature verification failed");
			}
		}
		return isAuthSuccess;
	}

	public static String sign(final String stringToSign, final String key) throws UserAuthenticationException {
		try {
			final String signatureAlgorithm = FilterConfigProperties
					.getPropertyMapElement(FilterParameters.WS_SECURITY_SIGNATURE_ALGORITHM);

			final String encodeType = FilterConfigProperties.getPropertyMapElement(FilterParameters.WS_SECURITY_ENCODING);
			Mac mac = Mac.getInstance(signatureAlgorithm);

			// The password's bytes are the key, using the same configured encoding as the data.
			byte[] keyBytes = key.getBytes(encodeType);
			Key signingKey = new SecretKeySpec(keyBytes, signatureAlgorithm);

			mac.init(signingKey);

			byte[] signBytes = mac.doFinal(stringToSign.getBytes(encodeType));
			
			logger.debug("Signature Before encode: "+Arrays.toString(signBytes));
			
			String signature = encodeBase64(signBytes);
			logger.debug("Signature After encode : [" + signature + "]");
			return signature;
		} catch (Exception e) {
			String errorMessage = "Error in generating the signature";
			logger.error(errorMessage, e);
			throw new UserAuthenticationException(ErrorCodes.EXCEPTION_GENERATION_OF_SIGNATURE, errorMessage, e);
		}
	}

	private static boolean containsSignature(final String authString, final String signature) {
		final Charset utf8 = Charset.forName("UTF-8");
		byte[] expected = signature.getBytes(utf8);
		byte[] actual = authString.getBytes(utf8);
		boolean found = false;
		// Every window is visited and combined with |=, so the scan does not stop at the first
		// match. A signature longer than the auth key never enters the loop and yields false.
		for (int i = 0; i + expected.length <= actual.length; i++) {
			found |= MessageDigest.isEqual(Arrays.copyOfRange(actual, i, i + expected.length), expected);
		}
		return found;
	}

	private static String encodeBase64(byte[] data) {
		Base64 base64Encoder = new Base64();
		return new String(base64Encoder.encode(data));
	}

	public static String computeSignature(final String password, final MessageTO messageTO) throws UserAuthenticationException {

		String method = null;
		String contentMD5 = null;
		String contentType = null;
		String path = null;
		String timestamp = null;
		String host = null;

		if (messageTO != null) {
			
			method = messageTO.getMethod();
			
			
			// For GET and DELETE, missing content headers sign as empty lines. For other methods a
			// missing header is appended by StringBuilder as the text null.
			if (AuthConstants.GET_REQUEST_METHOD.equals(method) || AuthConstants.DELETE_REQUEST_METHOD.equals(method)) {
				contentMD5 = (messageTO.getContentMD5() == null) ? "" : messageTO.getContentMD5();
				contentType = (messageTO.getContentType() == null) ? "" : messageTO.getContentType();
			} else {
				contentMD5 = messageTO.getContentMD5();
				contentType = messageTO.getContentType();
			}
			
			path = messageTO.getPath();
			timestamp = messageTO.getTimestamp();
			host = messageTO.getHost();
		}

		StringBuilder buf = new StringBuilder();
		buf.append(method).append(NEW_LINE);
		buf.append(contentMD5).append(NEW_LINE);
		buf.append(contentType).append(NEW_LINE);
		// A missing timestamp falls back to the current epoch seconds.
		buf.append(timestamp == null ? System.currentTimeMillis() / 1000 : timestamp).append(NEW_LINE);
		
		// The host line is present only when populateMessageToFromHeader found the suffix. A GET
		// to /orders with timestamp 123 and host api signs GET, empty, empty, 123, api and /orders
		// joined by newlines.
		if(host != null){
			buf.append(host).append(NEW_LINE);
		}
		
		buf.append(path);

		logger.debug("String to sign : ["+buf+"]");

		return sign(buf.toString(), password);
	}

}

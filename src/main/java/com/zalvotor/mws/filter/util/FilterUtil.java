/*
 * Builds XML or JSON error bodies and writes them to the servlet response with a status code.
 * generateErrorResponse maps the throwable to 401 for UserAuthenticationException and 500
 * otherwise, then reads the Accept header. It calls generateError, which fills an Error bean and
 * serializes it with Jackson when the header is application/json (case ignored) and with JAXB in
 * every other case. The response output stream is closed once written.
 */
package com.zalvotor.mws.filter.util;

import com.zalvotor.mws.core.exception.UserAuthenticationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

public class FilterUtil {

  private static final String DEFAULT_ERROR = "System Internal Error !!!";

  private static final Logger logger = Logger.getLogger(FilterUtil.class);

  /**
   * Format selection is an exact case-insensitive match, so a null header or a value such as
   * "application/json, text/plain" yields XML. additionalInfo is set on the bean only when it is
   * non-empty.
   */
  public static String generateError(String errorCode, String message, String acceptHeader, String additionalInfo) throws IOException {
    logger.debug("Preparing to generate error xml errorcode [" + errorCode + "] and message [ " + message + "]");
    String output = null;
    com.zalvotor.mws.filter.xbeans.Error error = new com.zalvotor.mws.filter.xbeans.Error();
    error.setCode(errorCode);
    error.setDescription(message);
    if(additionalInfo!=null && !additionalInfo.isEmpty()) {
        error.setAdditionalInfo(additionalInfo);
    }
    if (FilterConstants.ACCEPT_APPLICATION_JSON.equalsIgnoreCase(acceptHeader)) {
      logger.debug("The accept type is " + FilterConstants.ACCEPT_APPLICATION_JSON + " hence commencing generating error in json!");
      output = generateJsonOutput(error);
    } else {
      logger.debug("No accept header in hence processing error in xml!");
      output = generateXmlOutput(error);
    }
    return output;
  }

  /**
   * A null description is replaced with DEFAULT_ERROR. The result is an empty string when the
   * error or its code is null. JAXB.marshal writes into a byte buffer that is decoded with the
   * platform default charset.
   */
  private static String generateXmlOutput(com.zalvotor.mws.filter.xbeans.Error error) {
    String finalXMLOutput = "";
    if (error != null) {
      String description = error.getDescription();
      if (description == null) {
        error.setDescription(DEFAULT_ERROR);
      }
      if (error.getCode() != null) {
        OutputStream outputStream = new ByteArrayOutputStream();
        JAXB.marshal(error, outputStream);
        finalXMLOutput = outputStream.toString();
      }
    }
    logger.debug("After preparation of final xml output :: " + finalXMLOutput);
    return finalXMLOutput;
  }

  /**
   * Serializes the bean's properties with a new ObjectMapper each call. Unlike the XML path, a
   * null description is not replaced with the default text.
   */
  private static String generateJsonOutput(Object object) throws IOException {
    return new ObjectMapper().writeValueAsString(object);
  }

  public static void generateErrorResponse(Throwable t, ServletRequest servletRequest, ServletResponse servletResponse) throws IOException {
    logger.debug("Preparing to generate error response");
    // The throwable's message becomes the error description.
    String message = t.getMessage();
    HttpServletResponse httpServletResponse = (HttpServletResponse)servletResponse;
    HttpServletRequest httpServletRequest = (HttpServletRequest)servletRequest;
    String acceptHeader = httpServletRequest.getHeader(FilterConstants.ACCEPT_HEADER_KEYWORD);
    UserAuthenticationException uae = t instanceof UserAuthenticationException ? (UserAuthenticationException)t : null;
    int status = uae!=null?HttpServletResponse.SC_UNAUTHORIZED:HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    // A non-empty message gives a formatted error, with status 401 for an authentication failure
    // and 500 for anything else. Otherwise only the default text is written, with the same status.
    if (message != null && !message.equals("")) {

      PrintStream ps = new PrintStream(httpServletResponse.getOutputStream());
      PrintWriter pw = new PrintWriter(ps);
      // Throwables other than UserAuthenticationException fall back to code "500" and no
      // additional info.
      String errorCode = uae!=null?uae.getErrorCode():"500";
      // Example: a UserAuthenticationException with message "bad token" and Accept
      // application/json produces status 401, content type application/json, and a JSON body with
      // that exception's own error code and additional info.
      String additionalInfo = uae!=null?uae.getAdditionalInfo():null;

      pw.print(generateError(errorCode, message, acceptHeader ,additionalInfo));
      
      if(FilterConstants.ACCEPT_APPLICATION_JSON.equalsIgnoreCase(acceptHeader)) {
          httpServletResponse.setContentType(FilterConstants.ACCEPT_APPLICATION_JSON);
      } else {
          httpServletResponse.setContentType(FilterConstants.ACCEPT_APPLICATION_XML);
      }
      // The PrintWriter buffers the text, so a body of ordinary size reaches the response only
      // when pw.close runs below, after the content type and status are set.
      httpServletResponse.setStatus(status);
      pw.close();
      ps.close();
      httpServletResponse.getOutputStream().close();
    } else {
      // With a null or empty message, no content type is set; the stack trace goes only to the log.
      httpServletResponse.setStatus(status);
      // Example: a NullPointerException with no message gives status 500 and the bare text System
      // Internal Error !!!, with no XML or JSON wrapping.
      PrintStream ps = new PrintStream(httpServletResponse.getOutputStream());
      ps.print(DEFAULT_ERROR);
      logger.warn(t.getMessage(), t);
      ps.close();
      httpServletResponse.getOutputStream().close();
    }
  }
}

/*
 * String constants for the Accept header and its two media types, plus helpers that build XML tags
 * by plain concatenation. For example, "error" gives <error>, </error> and <error/>.
 */
package com.zalvotor.mws.filter.util;

public class FilterConstants {

  public static final String OPEN_TAG_BRACKET = "<";

  public static final String CLOSE_TAG_BRACKET = ">";

  public static final String FORWARD_SLASH = "/";
  
  public static final String ACCEPT_HEADER_KEYWORD = "Accept";
  
  public static final String ACCEPT_APPLICATION_XML = "application/xml";
  
  public static final String ACCEPT_APPLICATION_JSON = "application/json";

  /**
   * No escaping is applied, so the argument is inserted exactly as given.
   */
  public static String generateStartingXMLTag(String stringToEnclose) {
    return OPEN_TAG_BRACKET + stringToEnclose + CLOSE_TAG_BRACKET;
  }

  public static String generateEndingXMLTag(String stringToEnclose) {
    return OPEN_TAG_BRACKET + FORWARD_SLASH + stringToEnclose + CLOSE_TAG_BRACKET;
  }

  public static String generateEmptyXMLTag(String stringToEnclose) {
    return OPEN_TAG_BRACKET + stringToEnclose + FORWARD_SLASH + CLOSE_TAG_BRACKET;
  }

}

/*
 * Servlet filter that authenticates each request before passing it down the chain. The first
 * request builds an AuthenticationHandler from the profileDataSource bean of the Spring web
 * application context. All later requests share that handler until destroy shuts down its
 * executor. A UserAuthenticationException from the handler becomes an error response through
 * FilterUtil. Failures from the rest of the chain are caught after the call: ServletException and
 * IOException are rethrown, and any other throwable becomes an error response.
 */
package com.zalvotor.mws.filter;

import com.zalvotor.mws.core.constants.FilterConfigProperties;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.security.AuthenticationHandler;
import com.zalvotor.mws.filter.util.FilterUtil;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class MwsFilter implements Filter {

  private static final Logger logger = Logger.getLogger(MwsFilter.class);

  private FilterConfig filterConfig;

  private static ResourceBundle RESOURCE_BUNDLE;

  private AuthenticationHandler authenticationHandler;

  public MwsFilter() {
  }

  /**
   * Stores the config because doFilter later reaches the Spring context through its servlet
   * context, so init must run before the first request.
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    logger.debug("Processing the init method");
    FilterConfigProperties.retrieveParameters(filterConfig);
    this.filterConfig = filterConfig;
  }


  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
      throws IOException, ServletException {
    logger.debug("Processing doFilter() method :: " + "Servlet Request :: [" + servletRequest + "]"
        + " ServletResponse :: [" + servletResponse + "]");
    HttpServletRequest request = (HttpServletRequest)servletRequest;
    // Holds whatever the downstream chain threw so it can be handled after the try block. It stays
    // null when authentication fails or the chain completes normally.
    Throwable problem = null;
    try {

      // Only initialize the authentication handler at the 
      // beginning of processing on the first request
      
      // Synchronized, so that requests that arrive together build one handler only.
      synchronized (this) {
        if(authenticationHandler==null){
            ServletContext context = filterConfig.getServletContext();
            // getRequiredWebApplicationContext throws IllegalStateException when no root web
            // application context is registered, so a missing Spring setup fails the first
            // request.
            ApplicationContext applicationContext = 
                WebApplicationContextUtils.getRequiredWebApplicationContext(context);
          
            //Obtain datasource bean
            DataSource basicDataSource = applicationContext.getBean("profileDataSource", DataSource.class);
            //Initialize the MWS authentication handler
            authenticationHandler = new AuthenticationHandler(basicDataSource);
        }
      }
      
      // If this throws UserAuthenticationException, the chain is never called and the catch below
      // writes the error response.
      authenticationHandler.handleRequest(request);
      
      problem = continueFilterChain(filterChain, request, servletResponse);
    } catch (UserAuthenticationException e) {
      logger.error("User Authentication Exception has been thrown", e);
      FilterUtil.generateErrorResponse(e, servletRequest, servletResponse);
    }

    if (problem != null) {
      if (problem instanceof ServletException) {
        logger.error("Servlet Exception has been thrown", problem);
        throw (ServletException)problem;
      }
      if (problem instanceof IOException) {
        logger.error("IOException has been thrown", problem);
        throw (IOException)problem;
      }
      // Any other throwable is written as an error response instead of propagating. A
      // UserAuthenticationException raised further down the chain gets 401 from FilterUtil, and
      // everything else gets 500.
      FilterUtil.generateErrorResponse(problem, servletRequest, servletResponse);
    }
  }

  /**
   * Runs the rest of the chain and returns what it threw, or null, so doFilter can decide
   * afterwards whether to rethrow or respond.
   */
  private Throwable continueFilterChain(FilterChain filterChain, ServletRequest request, ServletResponse response) {
    logger.debug("Processing the continueFilterChain method");
    Throwable problem = null;
    try {
      filterChain.doFilter(request, response);
    } catch (Throwable t) {
      logger.error("Exception exists in filter chain ", t);
      problem = t;
    }
    return problem;
  }

  @Override
  public void destroy() {
    // The handler is only created on the first doFilter, so it is still null if the filter never
    // served a request.
    if(authenticationHandler!=null) {
        authenticationHandler.shutdownExecutor();
    }
  }

}

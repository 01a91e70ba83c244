/*
 * Supplies the allowed login retry count, read once from the conf/mws resource bundle into a
 * lazily created shared instance. If the bundle cannot be found, the built-in value of 5 is kept.
 * If the bundle is found but its value does not parse as an int, construction fails with AUTH-008.
 * All callers of getInstance share one instance, so setRetryCount affects every later reader.
 */
package com.zalvotor.mws.core.dao;

import com.zalvotor.mws.core.constants.ErrorCodes;
import com.zalvotor.mws.core.exception.UserAuthenticationException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Mws properties class - this class gets the configuration values like retry count
 *                        from the conf/mws resource bundle
 */
public class MwsProperties {

    private static final Logger LOGGER = Logger.getLogger(MwsProperties.class);
    private static final String BUNDLE_NAME = "conf/mws";
    private static MwsProperties mwsProperties;
    /**
     * Reassigned each time an instance is built. Its null state tells the constructor to skip
     * parsing.
     */
    private static ResourceBundle RESOURCE_BUNDLE;
    /**
     * Fallback used only when the bundle is missing.
     */
    private int retryCount = 5;

    private MwsProperties() throws UserAuthenticationException {
        initResourceBundle();
        if(RESOURCE_BUNDLE != null) {

            try {
                // For example, a value of "3" gives a retryCount of 3, while "three" throws
                // NumberFormatException, which is wrapped as AUTH-008. A missing key makes
                // getString throw MissingResourceException, which is not caught here.
                retryCount = Integer.parseInt(RESOURCE_BUNDLE.getString(DatabaseParameters.DATABASE_USER_RETRY_COUNT.getParameterName()));
            } catch(NumberFormatException ex) {
                LOGGER.error("An exception occurred with the properties values",ex);
                throw new UserAuthenticationException(ErrorCodes.EXCEPTION_EXTRACTION_OF_DB_INFO, ex.getMessage(), ex);
            }

        }

    }

    public static MwsProperties getInstance() throws UserAuthenticationException {
        if (mwsProperties == null) {
            // If the constructor throws, the field stays null and the next call tries again.
            mwsProperties = new MwsProperties();
        }
        return mwsProperties;
    }

    private void initResourceBundle() {
        ResourceBundle rb = null;

        try {
            LOGGER.debug("Loading configuration bundle [" + BUNDLE_NAME + "].");
            LOGGER.debug("Resource path [" + BUNDLE_NAME + "]");
            // Looks up the base name conf/mws for the default locale, which normally resolves to a
            // conf/mws.properties resource on the class path.
            rb = ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            LOGGER.warn("Error while loading the resource bundle", e);
        }

        // Set to null when the lookup failed, which keeps the default retry count.
        RESOURCE_BUNDLE = rb;

    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Changes the value on the shared instance, so every caller of getInstance sees the new count.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return "MwsProperties{" +
                "retryCount=" + retryCount +
                '}';
    }
}

/*
 * Reads and updates user login records over JDBC, using a DataSource supplied once at
 * construction. Each method borrows its own connection, chooses a query according to whether a
 * non-empty pin was given, binds the parameters by position and closes its resources in finally.
 * Every SQL failure is logged and rethrown as UserAuthenticationException with a code from
 * ErrorCodes. Getting a connection is handled separately from the query, so the two failures get
 * different codes.
 */
package com.zalvotor.mws.core.dao;

import com.zalvotor.mws.core.constants.ErrorCodes;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.UserTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeUtils;

/**
 * Holds no state except the DataSource, so one instance can serve many calls.
 */
public class JdbcDaoImpl implements GenericDao {

    //logger object
    private static final Logger logger = Logger.getLogger(JdbcDaoImpl.class);
    //datasource
    private DataSource dataSource;

    /**
     * constructor to set the datasource on initialization of this class
     *
     * @param dataSource datasource object to be set to this class
     * @throws com.zalvotor.mws.core.exception.UserAuthenticationException if the given datasource is null
     */
    public JdbcDaoImpl(DataSource dataSource) throws UserAuthenticationException {
        // Rejects a null DataSource at construction, so that both methods can call getConnection
        // without checking it.
        if (dataSource != null) {
            this.dataSource = dataSource;
        } else {
            String message = "datasource consists of null";
            logger.error(message);
            throw new UserAuthenticationException(ErrorCodes.EXCEPTION_IN_CREATING_DATABASE_CONNECTION, message);
        }
    }

    /**
     * Method to retrieve user information from database based on the username
     *
     * @param username username of the user
     * @param pinNumber pin number of the user
     * @return UserTO userTO object obtained from database
     * @throws com.zalvotor.mws.core.exception.UserAuthenticationException if exception occurs in retrieving userinformation from database
     */
    @Override
    public UserTO getUserInformation(String username, String pinNumber) throws UserAuthenticationException {
        // Logs only whether a pin was supplied, never the pin itself.
        logger.info("Preparing to get user information with username :: [" + username + "] :: pin number provided :: ["
                + (pinNumber != null && !pinNumber.isEmpty()) + "]");
        Connection conn = null;
        try {
            // The connection is taken outside the query's try block. A failure here is reported as
            // AUTH-012 instead of AUTH-003, and no cleanup is needed because nothing is open yet.
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            String message = "SQL exception occurred while retrieving connection from datasource";
            logger.error(message, e);
            throw new UserAuthenticationException(ErrorCodes.EXCEPTION_IN_CREATING_DATABASE_CONNECTION, message, e);
        }
        boolean isPinNumberAvailable = false;
        // A null pin and an empty pin are treated the same way: the lookup uses the username
        // alone.
        if (pinNumber != null && !pinNumber.isEmpty()) {
            isPinNumberAvailable = true;
            logger.debug("Pin number available!");
        }
        UserTO userTO = null;
        ResultSet resultSet = null;
        PreparedStatement preparedStatement = null;
        try {
            // The choice of query fixes the number of placeholders: two with a pin (username, pin)
            // and one without (username). The bindings below must follow that order.
            String query = isPinNumberAvailable ?
                    SQL_QUERIES.SQL_SELECT_USER_INFO_BY_USERNAME_AND_PIN : SQL_QUERIES.SQL_SELECT_USER_INFO_BY_USERNAME;

            preparedStatement = conn.prepareStatement(query);
            preparedStatement.setString(1, username);
            if (isPinNumberAvailable) {
                preparedStatement.setString(2, pinNumber);
            }
            resultSet = preparedStatement.executeQuery();
            // Only the first matching row is read. When no row matches, userTO stays null and null
            // is returned, so callers must treat null as an unknown user or a wrong pin.
            if (resultSet.next()) {
                userTO = new UserTO();
                userTO.setUserId(resultSet.getString("ID"));
                userTO.setEncryptedPassword(resultSet.getString("PASSWORD"));
                // JDBC returns 0, false and 0 for SQL NULL in these int, boolean and long columns.
                userTO.setPwRetryCount(resultSet.getInt("PW_RETRY_COUNT"));
                userTO.setActive(resultSet.getBoolean("IS_ACTIVE"));
                userTO.setLastLoginDate(resultSet.getLong("LAST_LOGIN_DATE_TS"));
                // The username comes from the argument, not from a column, since the query does
                // not select it.
                userTO.setUsername(username);
            }
        } catch (SQLException ex) {
            String message = "Exception in retrieving user information from db :: username [" + username + "]";
            logger.error(message, ex);
            throw new UserAuthenticationException(ErrorCodes.EXCEPTION_DATABASE_ACCESS, message, ex);
        } finally {
            // Closes the result set, then the statement, then the connection, and logs any close
            // failure instead of throwing it, so that the result or the original exception is not
            // masked.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException sqlex) {
                logger.warn("Exception thrown when closing connection", sqlex);
            }

        }
        return userTO;
    }

    /**
     * Method to update the retry count in the database
     *
     * @param newRetryCount new retry count
     * @param userStatus    new active status
     * @param userId        user id
     * @param pin           pin number
     * @throws com.zalvotor.mws.core.exception.UserAuthenticationException if any exception occurs while updating retry count in the database
     */
    @Override
    public void updateRetryCount(Integer newRetryCount, boolean userStatus, String userId, String pin) throws UserAuthenticationException {
        logger.info("Commencing updating of retry count information :: newRetryCount[" + newRetryCount + "] userStatus[" + userStatus + "]");
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            String message = "SQL exception occurred while retrieving connection from datasource";
            logger.error(message, e);
            throw new UserAuthenticationException(ErrorCodes.EXCEPTION_IN_CREATING_DATABASE_CONNECTION, message, e);
        }
        // Uses the same null-or-empty rule as getUserInformation to decide whether the pin narrows
        // the update.
        boolean isPinNumberAvailable = pin != null && !pin.isEmpty();
        String query = isPinNumberAvailable? SQL_QUERIES.SQL_UPDATE_RETRY_COUNT_BY_USERNAME_AND_PIN : SQL_QUERIES.SQL_UPDATE_RETRY_COUNT;
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = conn.prepareStatement(query);
            // Placeholders 1 to 4 are count, active flag, timestamp and id, as in both UPDATE
            // statements. newRetryCount is unboxed here, so it must not be null.
            preparedStatement.setInt(1, newRetryCount);
            preparedStatement.setBoolean(2, userStatus);
            // Stores the current epoch milliseconds from Joda-Time as LAST_LOGIN_DATE_TS on every
            // update, whatever the new count is.
            preparedStatement.setLong(3, DateTimeUtils.currentTimeMillis());
            preparedStatement.setString(4, userId);
            if (isPinNumberAvailable) {
                preparedStatement.setString(5, pin);
            }
            // An update that matches no rows is only logged at debug level and raises no error.
            int count = preparedStatement.executeUpdate();
            logger.debug("After updating user information :: Rows affected :: " + count);
        } catch (SQLException ex) {
            String message = "Exception in updating retry count";
            logger.error(message, ex);
            throw new UserAuthenticationException(ErrorCodes.EXCEPTION_IN_UPDATING_OF_LOGIN_COUNT,message,ex);
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException sqlex) {
                logger.warn("Exception thrown when closing connection", sqlex);
            }

        }
    }

    //inner interface to define the database queries
    public interface SQL_QUERIES {
        /**
         * If several rows share the username, getUserInformation still reads only the first.
         */
        public static final String SQL_SELECT_USER_INFO_BY_USERNAME = "SELECT PASSWORD, ID, PW_RETRY_COUNT, IS_ACTIVE, LAST_LOGIN_DATE_TS FROM USER u  WHERE u.USERNAME = ?";
        public static final String SQL_SELECT_USER_INFO_BY_USERNAME_AND_PIN = "SELECT PASSWORD, ID, PW_RETRY_COUNT, IS_ACTIVE, LAST_LOGIN_DATE_TS FROM USER u WHERE u.USERNAME = ? AND u.PIN = ?";
        public static final String SQL_UPDATE_RETRY_COUNT = "UPDATE USER SET PW_RETRY_COUNT=?, IS_ACTIVE=?, LAST_LOGIN_DATE_TS=? WHERE ID=?";
        public static final String SQL_UPDATE_RETRY_COUNT_BY_USERNAME_AND_PIN = "UPDATE USER SET PW_RETRY_COUNT=?, IS_ACTIVE=?, LAST_LOGIN_DATE_TS=? WHERE ID=? AND PIN=?";
    }
}

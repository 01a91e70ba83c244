package com.zalvotor.mws.core.dao;

import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.UserTO;

/**
 * This interface acts as a Generic Data Acccess Object with the following methods
 *  - method to retrieve user information from database
 *  - method to update the retry count (login counts) in database
 * @see com.zalvotor.mws.core.dao.JdbcDaoImpl
 */
public interface GenericDao {

    /**
     * Method to retrieve user information from database based on the username
     * @param username username of the user
     * @param pinNumber pin number of the user
     * @return UserTO userTO object obtained from database
     * @throws com.zalvotor.mws.core.exception.UserAuthenticationException if exception occurs in retrieving userinformation from database
     */
    UserTO getUserInformation(String username, String pinNumber) throws UserAuthenticationException;

    /**
     * Method to update the retry count in the database
     * @param newRetryCount new retry count
     * @param userStatus new active status
     * @param userId user id
     * @param pin pin number
     * @throws com.zalvotor.mws.core.exception.UserAuthenticationException if any exception occurs while updating retry count in the database
     */
    void updateRetryCount(Integer newRetryCount, boolean userStatus, String userId, String pin) throws UserAuthenticationException;
}

/*
 * Mutable bean for one user row. JdbcDaoImpl fills it, and the lock and retry logic reads and
 * rewrites its count, active flag and last login time.
 */
package com.zalvotor.mws.core.to;

/**
 * A row of the USER table, as read by JdbcDaoImpl.
 */
public class UserTO {

    private String userId;

    private String username;

    private String encryptedPassword;

    /**
     * Failed sign-in count. It is boxed, so it is null until set, and the tests expect it to stop
     * at the configured retry count when the account locks.
     */
    private Integer pwRetryCount;

    /**
     * A new instance starts as false, which is the value a locked account holds.
     */
    private boolean active;

    /**
     * Milliseconds since the epoch, since the tests compare it with System.currentTimeMillis. The
     * 24-hour release is measured from this value.
     */
    private Long lastLoginDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public Integer getPwRetryCount() {
        return pwRetryCount;
    }

    public void setPwRetryCount(Integer pwRetryCount) {
        this.pwRetryCount = pwRetryCount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Long getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Long lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }
}

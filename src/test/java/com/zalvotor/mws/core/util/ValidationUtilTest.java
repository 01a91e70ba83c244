/*
 * Tests ValidationUtil's timestamp check and its 24-hour lock release. The timestamp check reads
 * FilterConfigProperties, a static setting that tests change through a mock filter config and
 * reset after each test, so these tests must not run in parallel with others that use it.
 */
package com.zalvotor.mws.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvotor.mws.core.constants.FilterConfigProperties;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.UserTO;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;

public class ValidationUtilTest {

    @After
    public void restoreDefaults() {
        // Passing null restores the defaults, under which timestamp validation is off.
        FilterConfigProperties.retrieveParameters(null);
    }

    private static void enableTimestampValidation() {
        MockFilterConfig config = new MockFilterConfig();
        // Only this parameter is set, so the other settings keep their defaults, including the
        // 900-second skew checked below.
        config.addInitParameter("timestamp_validation_is_enabled", "true");
        FilterConfigProperties.retrieveParameters(config);
    }

    @Test
    public void anyTimestampPassesWhileValidationIsOff() throws Exception {
        FilterConfigProperties.retrieveParameters(null);
        // Timestamp 0 with no timezone still passes while validation is off.
        assertTrue(ValidationUtil.validateDate("0", null));
    }

    @Test
    public void timestampMustLieWithinTheSkewOfTheTimezonesTime() throws Exception {
        enableTimestampValidation();
        long millis = System.currentTimeMillis();
        // The wall-clock time in Tokyo, read as if it were the machine's own zone.
        long tokyo = millis + TimeZone.getTimeZone("Asia/Tokyo").getOffset(millis) - TimeZone.getDefault().getOffset(millis);
        // Converted to seconds. With the machine on UTC, Tokyo's +9 hours makes this 32400 more
        // than the true epoch seconds.
        String now = Long.toString(tokyo / 1000);
        assertTrue(ValidationUtil.validateDate(now, "Asia/Tokyo"));
        // A missing timezone is refused even when the timestamp is current.
        assertFalse("no Timezone header", ValidationUtil.validateDate(now, null));
        // 901 seconds back is one second past the 900-second skew.
        String late = Long.toString(Long.parseLong(now) - 901);
        assertFalse("outside the 900 s skew", ValidationUtil.validateDate(late, "Asia/Tokyo"));
    }

    @Test
    public void nonNumericTimestampGivesAuth007() {
        enableTimestampValidation();
        // With validation on, a timestamp that is not a number throws AUTH-007 instead of
        // returning false.
        assertEquals("AUTH-007", assertThrows(UserAuthenticationException.class,
                () -> ValidationUtil.validateDate("yesterday", "UTC")).getErrorCode());
    }

    @Test
    public void lockedUserIsReleasedOnlyAfter24Hours() {
        // An account locked 23 hours ago stays inactive.
        UserTO recent = lockedUser(System.currentTimeMillis() - 23 * 3600 * 1000L);
        assertFalse(ValidationUtil.verifyLastLoginExpires24Hours(recent).isActive());

        // An account locked 25 hours ago comes back active with its count reset to 0.
        UserTO old = ValidationUtil.verifyLastLoginExpires24Hours(lockedUser(System.currentTimeMillis() - 25 * 3600 * 1000L));
        assertTrue(old.isActive());
        assertEquals(0, old.getPwRetryCount().intValue());
    }

    /**
     * Inactive with 3 failures, last logged in at the given time in milliseconds.
     */
    private static UserTO lockedUser(long lastLogin) {
        UserTO userTO = new UserTO();
        userTO.setActive(false);
        userTO.setPwRetryCount(3);
        userTO.setLastLoginDate(lastLogin);
        return userTO;
    }
}

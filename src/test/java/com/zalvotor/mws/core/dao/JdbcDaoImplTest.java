package com.zalvotor.mws.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvotor.mws.TestDatabase;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.UserTO;

import org.junit.Test;

public class JdbcDaoImplTest {

    @Test
    public void findsAndUpdatesUsersWithAndWithoutPin() throws Exception {
        String id = TestDatabase.insertUser("dao-user", "1234", "s3cret", 1);
        JdbcDaoImpl dao = new JdbcDaoImpl(TestDatabase.dataSource());

        UserTO byName = dao.getUserInformation("dao-user", null);
        assertEquals(id, byName.getUserId());
        assertEquals("s3cret", byName.getEncryptedPassword());
        assertEquals(1, byName.getPwRetryCount().intValue());
        assertTrue(byName.isActive());
        assertEquals(id, dao.getUserInformation("dao-user", "1234").getUserId());
        assertNull(dao.getUserInformation("dao-user", "9999"));

        dao.updateRetryCount(2, true, id, "9999");
        TestDatabase.awaitRow(id, 1, true);
        dao.updateRetryCount(3, false, id, "1234");
        TestDatabase.awaitRow(id, 3, false);
        dao.updateRetryCount(0, true, id, null);
        TestDatabase.awaitRow(id, 0, true);
        assertTrue(System.currentTimeMillis() - dao.getUserInformation("dao-user", null).getLastLoginDate() < 60000);
    }

    @Test
    public void nullDataSourceGivesAuth012() {
        assertEquals("AUTH-012", assertThrows(UserAuthenticationException.class, () -> new JdbcDaoImpl(null)).getErrorCode());
    }
}

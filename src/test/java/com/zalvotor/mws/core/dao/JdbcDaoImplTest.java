/*
 * Integration tests of JdbcDaoImpl against the test database. They cover lookups with and without
 * a PIN, retry-count updates that depend on the PIN, statement closing when the connection stays
 * open, and the error code for a missing data source. Rows are seeded through TestDatabase, and
 * updates are checked by polling with awaitRow rather than right after the call returns.
 */
package com.zalvotor.mws.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvotor.mws.TestDatabase;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.UserTO;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;

public class JdbcDaoImplTest {

    @Test
    public void findsAndUpdatesUsersWithAndWithoutPin() throws Exception {
        String id = TestDatabase.insertUser("dao-user", "1234", "s3cret", 1);
        JdbcDaoImpl dao = new JdbcDaoImpl(TestDatabase.dataSource());

        // A null PIN looks the user up by name alone. The matching PIN also finds the user, and
        // any other PIN gives null.
        UserTO byName = dao.getUserInformation("dao-user", null);
        assertEquals(id, byName.getUserId());
        assertEquals("s3cret", byName.getEncryptedPassword());
        assertEquals(1, byName.getPwRetryCount().intValue());
        assertTrue(byName.isActive());
        assertEquals(id, dao.getUserInformation("dao-user", "1234").getUserId());
        assertNull(dao.getUserInformation("dao-user", "9999"));

        // A wrong PIN makes the update change nothing, so the row keeps count 1 and stays active.
        dao.updateRetryCount(2, true, id, "9999");
        TestDatabase.awaitRow(id, 1, true);
        // With the right PIN, both the count and the active flag are written.
        dao.updateRetryCount(3, false, id, "1234");
        TestDatabase.awaitRow(id, 3, false);
        // A null PIN updates by ID alone. After these updates, the last login date must lie within
        // a minute of now.
        dao.updateRetryCount(0, true, id, null);
        TestDatabase.awaitRow(id, 0, true);
        assertTrue(System.currentTimeMillis() - dao.getUserInformation("dao-user", null).getLastLoginDate() < 60000);
    }

    @Test
    public void statementsAreClosedWhenThePoolKeepsTheConnection() throws Exception {
        // Null PIN, so the lookup by name alone matches this row.
        String id = TestDatabase.insertUser("dao-pooled", null, "s3cret", 0);
        Connection connection = TestDatabase.dataSource().getConnection();
        List<Statement> prepared = new ArrayList<>();
        // Like a pool's connection: close() hands it back and leaves it open.
        Connection pooled = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    // close() is swallowed, so statements stay open unless the DAO closes them
                    // itself.
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    // Every other call goes to the real connection, and each Statement it returns
                    // is recorded for the checks below.
                    Object result = method.invoke(connection, args);
                    if (result instanceof Statement) {
                        prepared.add((Statement) result);
                    }
                    return result;
                });
        // Every getConnection call, with or without credentials, returns the same wrapper.
        DataSource dataSource = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DataSource.class},
                (proxy, method, args) -> pooled);
        try {
            JdbcDaoImpl dao = new JdbcDaoImpl(dataSource);
            dao.getUserInformation("dao-pooled", null);
            dao.updateRetryCount(1, true, id, null);
            // One statement for the lookup and one for the update; any more would mean extra
            // statements per call.
            assertEquals(2, prepared.size());
            for (Statement statement : prepared) {
                assertTrue(statement.isClosed());
            }
        } finally {
            // The real connection is closed here because the wrapper never closes it.
            connection.close();
        }
    }

    @Test
    public void nullDataSourceGivesAuth012() {
        // The constructor itself throws, before any query runs.
        assertEquals("AUTH-012", assertThrows(UserAuthenticationException.class, () -> new JdbcDaoImpl(null)).getErrorCode());
    }
}

/*
 * Test helper that loads the web application's Spring XML context once, when the class is first
 * used, and hands out its data source. insertUser resets a user to a known row before a test.
 * awaitRow polls because the tests expect some updates to be written after the call under test has
 * returned.
 */
package com.zalvotor.mws;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The USER table of the MariaDB that scripts/start-mariadb.sh starts, reached through the
 * profileDataSource of the web application's root context.
 */
public final class TestDatabase {

    /**
     * The path is relative to the working directory, so tests must run from the project root. The
     * context is never closed here and lives as long as the JVM.
     */
    private static final FileSystemXmlApplicationContext CONTEXT =
            new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext.xml");

    private TestDatabase() {
    }

    /**
     * Looks the bean up on every call, and each helper opens its own connection from it.
     */
    public static DataSource dataSource() {
        return CONTEXT.getBean("profileDataSource", DataSource.class);
    }

    /** Replaces any user of that name and returns the new row's ID. */
    public static String insertUser(String username, String pin, String password, int retryCount) throws SQLException {
        // Delete and insert run on one connection, so reruns start from the same row. With JDBC's
        // default auto-commit, each statement commits on its own.
        try (Connection conn = dataSource().getConnection()) {
            try (PreparedStatement delete = conn.prepareStatement("DELETE FROM USER WHERE USERNAME = ?")) {
                delete.setString(1, username);
                delete.executeUpdate();
            }
            // IS_ACTIVE and the last login date are left to the table's defaults; the DAO test
            // expects a fresh row to be active.
            try (PreparedStatement insert = conn.prepareStatement(
                    "INSERT INTO USER (USERNAME, PIN, PASSWORD, PW_RETRY_COUNT) VALUES (?, ?, ?, ?)",
                    Statement.RETURN_GENERATED_KEYS)) {
                insert.setString(1, username);
                insert.setString(2, pin);
                insert.setString(3, password);
                insert.setInt(4, retryCount);
                insert.executeUpdate();
                try (ResultSet keys = insert.getGeneratedKeys()) {
                    // Takes the single generated key as a string, the same form the DAO returns as
                    // the user ID.
                    keys.next();
                    return keys.getString(1);
                }
            }
        }
    }

    /** Waits, at most five seconds, for the row to hold this count and active flag. */
    public static void awaitRow(String id, int retryCount, boolean active) throws Exception {
        String seen = null;
        // 50 rounds with a 100 ms sleep give the five-second bound, and a fresh connection is
        // taken in each round.
        for (int i = 0; i < 50; i++) {
            try (Connection conn = dataSource().getConnection();
                    PreparedStatement select = conn.prepareStatement("SELECT PW_RETRY_COUNT, IS_ACTIVE FROM USER WHERE ID = ?")) {
                select.setString(1, id);
                try (ResultSet row = select.executeQuery()) {
                    // Assumes the row exists; an unknown ID makes getInt throw an SQLException
                    // instead of waiting.
                    row.next();
                    if (row.getInt(1) == retryCount && row.getBoolean(2) == active) {
                        return;
                    }
                    // Remembers the last values read, as count/active, for the failure message.
                    seen = row.getInt(1) + "/" + row.getBoolean(2);
                }
            }
            Thread.sleep(100);
        }
        // Thrown as an AssertionError so JUnit reports a failed assertion rather than an error.
        throw new AssertionError("expected " + retryCount + "/" + active + " but row " + id + " holds " + seen);
    }
}

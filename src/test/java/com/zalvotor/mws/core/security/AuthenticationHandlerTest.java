/*
 * Tests AuthenticationHandler.handleRequest against real USER rows. A valid HMAC signature passes
 * and clears the retry count, while a wrong one is refused with AUTH-000 and counted. Failing at
 * the configured count locks the account, and concurrent failures are all counted. Each test seeds
 * its own user so no rows are shared, and awaitRow waits for count updates that may land after
 * handleRequest returns.
 */
package com.zalvotor.mws.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvotor.mws.TestDatabase;
import com.zalvotor.mws.core.dao.MwsProperties;
import com.zalvotor.mws.core.exception.UserAuthenticationException;
import com.zalvotor.mws.core.to.AuthInfo;
import com.zalvotor.mws.core.to.MessageTO;
import com.zalvotor.mws.core.util.SignatureUtil;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class AuthenticationHandlerTest {

    private final AuthenticationHandler handler;

    /**
     * JUnit builds a new instance, and so a new handler, for every test method; the constructor
     * may throw, hence the throws clause.
     */
    public AuthenticationHandlerTest() throws Exception {
        handler = new AuthenticationHandler(TestDatabase.dataSource());
    }

    @After
    public void shutdown() {
        // Runs after every test because every test instance owns its own handler and executor.
        handler.shutdownExecutor();
    }

    private void send(String username, String password) throws Exception {
        MessageTO messageTO = new MessageTO();
        messageTO.setMethod("GET");
        messageTO.setPath("/orders");
        messageTO.setTimestamp("1700000000");
        // A null password gives a fixed Base64 string that is not a valid signature. Otherwise the
        // signature is computed the same way the handler verifies it.
        String signature = password == null ? "bm35DRCon6ymryK4qSWg" : SignatureUtil.computeSignature(password, messageTO);
        // The key has no timestamp part; the handler gets the timestamp through authInfo instead.
        messageTO.setAuthKey("MWS " + username + ":" + signature);
        AuthInfo authInfo = new AuthInfo();
        authInfo.setUsername(username);
        authInfo.setTimestamp("1700000000");
        handler.handleRequest(messageTO, authInfo, null);
    }

    private static UserAuthenticationException refused(ThrowingRunnable call) {
        UserAuthenticationException e = assertThrows(UserAuthenticationException.class, call);
        // Every refusal carries AUTH-000, whether the cause is a wrong signature, a locked account
        // or an unknown user.
        assertEquals("AUTH-000", e.getErrorCode());
        return e;
    }

    @Test
    public void goodSignaturePassesAndResetsTheCount() throws Exception {
        String id = TestDatabase.insertUser("handler-good", null, "s3cret", 2);
        send("handler-good", "s3cret");
        // Starting from 2 failures, a good request resets the count to 0 and keeps the account
        // active.
        TestDatabase.awaitRow(id, 0, true);
    }

    @Test
    public void badSignatureIsRefusedAndCounted() throws Exception {
        String id = TestDatabase.insertUser("handler-bad", null, "s3cret", 0);
        int allowed = MwsProperties.getInstance().getRetryCount();
        UserAuthenticationException e = refused(() -> send("handler-bad", null));
        // After this first failure the message still names the configured count as remaining. With
        // a configured count of 3, it says 3 attempts remain while the row goes from 0 to 1.
        assertTrue(e.getAdditionalInfo(), e.getAdditionalInfo().contains("You have " + allowed + " sign in attempts remaining"));
        TestDatabase.awaitRow(id, 1, true);
    }

    @Test
    public void failureAtTheConfiguredCountLocksTheAccount() throws Exception {
        int allowed = MwsProperties.getInstance().getRetryCount();
        // Seeded already at the configured count, so the next failure is the one that locks.
        String id = TestDatabase.insertUser("handler-locked", null, "s3cret", allowed);
        UserAuthenticationException e = refused(() -> send("handler-locked", null));
        assertTrue(e.getAdditionalInfo(), e.getAdditionalInfo().contains("locked for 24 hours"));
        // The count stays at the configured value and the row becomes inactive.
        TestDatabase.awaitRow(id, allowed, false);

        // Once the account is locked, even the correct password is refused.
        refused(() -> send("handler-locked", "s3cret"));
    }

    @Test
    public void concurrentFailuresAreAllCountedAndLock() throws Exception {
        int allowed = MwsProperties.getInstance().getRetryCount();
        String id = TestDatabase.insertUser("handler-concurrent", null, "s3cret", 0);
        Runnable wrongTry = () -> refused(() -> send("handler-concurrent", null));
        // With a configured count of 3, four wrong requests run at once. The row must then end at
        // 3 and inactive, so no failure may be lost and the count must not pass the limit.
        ExecutorService threads = Executors.newFixedThreadPool(allowed + 1);
        // invokeAll waits for every task, but an assertion failing inside a task is kept in its
        // Future and not rethrown, so only the row state below decides the result.
        threads.invokeAll(Collections.nCopies(allowed + 1, Executors.callable(wrongTry)));
        threads.shutdown();
        TestDatabase.awaitRow(id, allowed, false);

        refused(() -> send("handler-concurrent", "s3cret"));
    }

    @Test
    public void unknownUserIsRefused() throws Exception {
        // No row is seeded for this name, and a missing user also gives AUTH-000.
        refused(() -> send("handler-nobody", "s3cret"));
    }
}

/*
 * Tests AuthUtil's parsing. extractAuthInfo splits an "MWS user:signature[:timestamp]" key, and
 * getAuthKeyFromQueryString pulls out and URL-decodes the Authorization parameter.
 */
package com.zalvotor.mws.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvotor.mws.core.to.AuthInfo;

import org.junit.Test;

public class AuthUtilTest {

    @Test
    public void takesTheTimestampFromTheKeyUnlessTheHeaderGivesOne() throws Exception {
        AuthInfo fromKey = AuthUtil.extractAuthInfo("MWS alice:c2lnbmF0dXJl:1700000000", null);
        assertEquals("alice", fromKey.getUsername());
        assertEquals("1700000000", fromKey.getTimestamp());

        // With no third part in the key, the timestamp comes from the second argument.
        AuthInfo fromHeader = AuthUtil.extractAuthInfo("MWS alice:c2lnbmF0dXJl", "1700000099");
        assertEquals("alice", fromHeader.getUsername());
        assertEquals("1700000099", fromHeader.getTimestamp());
    }

    @Test
    public void readsTheAuthKeyFromTheQueryString() throws Exception {
        // Decoding turns %3D, %3A and %2B back into =, : and +, and the plus survives because it
        // arrived encoded.
        assertEquals("MWS=alice:c2ln+bmF0=",
                AuthUtil.getAuthKeyFromQueryString("a=1&Authorization=MWS%3Dalice%3Ac2ln%2BbmF0%3D&b=2"));
        // A missing Authorization parameter gives null.
        assertNull(AuthUtil.getAuthKeyFromQueryString("a=1&b=2"));
    }
}

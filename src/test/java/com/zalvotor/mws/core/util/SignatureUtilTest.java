/*
 * Checks SignatureUtil.computeSignature against fixed HMAC-SHA1 vectors made with the openssl
 * command in the comment below. Any change to the string to sign or to its line order breaks them.
 */
package com.zalvotor.mws.core.util;

import static org.junit.Assert.assertEquals;

import com.zalvotor.mws.core.to.MessageTO;

import org.junit.Test;

public class SignatureUtilTest {

    // Vectors from: printf 'METHOD\nMD5\nTYPE\nTIMESTAMP\n[HOST\n]PATH' | openssl dgst -sha1 -hmac s3cret -binary | base64
    private static MessageTO message(String method, String md5, String type, String host) {
        // Only method, MD5, type and host vary; timestamp and path stay fixed, matching the
        // TIMESTAMP and PATH lines of the vector command.
        MessageTO messageTO = new MessageTO();
        messageTO.setMethod(method);
        messageTO.setContentMD5(md5);
        messageTO.setContentType(type);
        messageTO.setTimestamp("1700000000");
        messageTO.setHost(host);
        messageTO.setPath("/orders");
        return messageTO;
    }

    @Test
    public void signsMethodMd5TypeTimestampAndPathWithHmacSha1() throws Exception {
        assertEquals("PLCeMU+y8u38hcCsiHTqvThr5DQ=",
                SignatureUtil.computeSignature("s3cret", message("POST", "abc", "text/plain", null)));
    }

    @Test
    public void getWithoutMd5AndTypeSignsEmptyLines() throws Exception {
        // Null MD5 and type are signed as empty lines, not as the text null, so the line count
        // does not change.
        assertEquals("u1fd6daSJcRvCcQvWalLlOAyB9s=",
                SignatureUtil.computeSignature("s3cret", message("GET", null, null, null)));
    }

    @Test
    public void hostIsSignedOnItsOwnLineBeforeThePath() throws Exception {
        // Setting a host adds one line between the timestamp and the path.
        assertEquals("z4ABnX3IXkxRpCOlei+Auq25Xwo=",
                SignatureUtil.computeSignature("s3cret", message("GET", null, null, "api")));
    }
}

/*
 * Creates security tokens with TokenGenerator, decrypts them with AesCrypto and checks the plain
 * text. It must hold the number, fixed salt text, secret, platform and the current time in UTC.
 * One token uses the session's number and AppConfig.TOKEN_SECRET; the other passes both
 * explicitly.
 */
package com.quanelix.row.calls.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TokenGeneratorTest {

    @Test
    public void tokenDecryptsToNumberSecretPlatformAndUtcTime() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // A default zone far from UTC makes a token stamped in local time fail the age check. The
        // finally block restores the device's zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
            session.setPhoneNumber("447700900123");
            String token = new TokenGenerator(session).createToken();
            // createToken also stores the token in the session.
            assertEquals(token, session.getSecurityToken());
            assertPlain("447700900123", AppConfig.TOKEN_SECRET, AesCrypto.decrypt(token));

            assertPlain("447700900999", "7", AesCrypto.decrypt(new TokenGenerator(session).createTokenWith("447700900999", "7")));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    private static void assertPlain(String phone, String secret, String plain) throws Exception {
        String head = phone + "_TOKEN_SALT_PLACEHOLDER_" + secret + "_android_";
        assertTrue(plain, plain.startsWith(head));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parses the text after the fixed head as a UTC time; any other layout throws
        // ParseException.
        long age = System.currentTimeMillis() - utc.parse(plain.substring(head.length())).getTime();
        // Allows a minute either way for the test's own run time.
        assertTrue(plain, Math.abs(age) < 60000);
    }
}

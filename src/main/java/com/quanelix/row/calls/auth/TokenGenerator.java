/*
 * Builds an encrypted security token from a user field, fixed texts, a platform tag and the
 * current UTC time. It saves the token on the SessionStore given to the constructor. Both public
 * methods join the parts with underscores, pass the result to AesCrypto.encrypt, save it and
 * return it.
 */
package com.quanelix.row.calls.auth;

import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TokenGenerator {
   SessionStore session;

   public TokenGenerator(SessionStore session) {
      this.session = session;
   }

   private static String utcTimestamp() {
      Date now = Calendar.getInstance().getTime();
      // A new formatter is made on every call, with a 24-hour pattern, and is set to UTC so the
      // device's time zone has no effect.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      TimeZone utc = TimeZone.getTimeZone("UTC");
      format.setTimeZone(utc);
      return format.format(now);
   }

   // encrypts and stores a token built from the session user
   public final String createToken() {
      // A null phone number becomes the text "null" through string concatenation, not an
      // exception.
      String token = this.session.getPhoneNumber() + "_" + "TOKEN_SALT_PLACEHOLDER" + "_" + AppConfig.TOKEN_SECRET + "_" + "android" + "_" + utcTimestamp();
      token = AesCrypto.encrypt(token);
      // Only a non-empty result is saved; an empty result leaves the stored token unchanged and
      // returns "".
      if(token.length() > 0) {
         this.session.setSecurityToken(token);
      } else {
         token = "";
      }

      return token;
   }

   /**
    * Works like createToken, but the caller's user name and secret replace the session phone
    * number and AppConfig.TOKEN_SECRET.
    */
   public final String createTokenWith(String userName, String secret) {

      String plain = userName + "_" + "TOKEN_SALT_PLACEHOLDER" + "_" + secret + "_" + "android" + "_" + utcTimestamp();
      String token = AesCrypto.encrypt(plain);
      if(token.length() > 0) {
         this.session.setSecurityToken(token);
      } else {
         token = "";
      }

      return token;
   }

}

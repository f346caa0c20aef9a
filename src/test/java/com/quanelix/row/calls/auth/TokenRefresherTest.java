/*
 * Checks that after the server expires a user's access token, TokenRefresher stores the new access
 * and refresh tokens the server issues. It also checks that the next API call, a balance fetch,
 * sends the new access token.
 */
package com.quanelix.row.calls.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.quanelix.row.calls.AppRule;
import com.quanelix.row.calls.server.ApiServer;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;
import com.quanelix.row.calls.ui.home.BalanceFetcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenRefresherTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void newTokensAreStoredAndCarriedByTheNextRequest() throws Exception {
        final ApiServer.Account account = app.registeredUser("447700900123", 3.5);
        final SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        final String expired = account.accessToken;
        // Invalidates the current tokens on the server. The checks below expect the account object
        // to hold the newly issued ones afterwards.
        app.server.expireAccessTokens();

        new TokenRefresher(session, RuntimeEnvironment.getApplication()).refresh();
        // Waits until the stored access token is no longer the expired one.
        AppRule.waitFor(() -> !expired.equals(session.getAccessToken()));
        assertEquals(account.accessToken, session.getAccessToken());
        assertEquals(account.refreshToken, session.getRefreshToken());

        // before() leaves AppConfig.balanceText null, so a view is put there before the fetch.
        AppConfig.balanceText = new TextView(RuntimeEnvironment.getApplication());
        new BalanceFetcher(RuntimeEnvironment.getApplication(), session).fetchBalance();
        // A balance of 3.5 is stored with two decimals as "3.50".
        AppRule.waitFor(() -> "3.50".equals(session.getBalance()));
        assertEquals("Bearer " + account.accessToken, app.server.lastRequest("balance").getHeader("Authorization"));
        // Confirms the server issued a new token rather than accepting the old one.
        assertNotEquals(expired, account.accessToken);
    }
}

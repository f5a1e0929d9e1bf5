package com.talrevex.cake5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs the Weibo jobs against a local server whose answers are the input. */
public class WeiboTest extends EngineHarness {
    private HttpServer server;
    /**
     * Path to {status, body}; a later answer for the same path replaces the earlier one, so a test
     * can change the reply between calls.
     */
    private final Map<String, String[]> answers = new HashMap<String, String[]>();
    /**
     * Filled on the server's thread and read on the test thread, so both sides lock on the list
     * itself.
     */
    private final List<String> requests = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            // The body is read for every request so that a POST form can be logged; when a query
            // is present, the body is ignored.
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + path + " "
                        + URLDecoder.decode(query != null ? query : form, "UTF-8"));
            }
            String[] answer = answers.getOrDefault(path, new String[] {"404", "{}"});
            // Only 302 answers get a Location header; the SsoHandler stub reads that header
            // without following it.
            if (answer[0].equals("302")) {
                exchange.getResponseHeaders().add("Location", answer[1]);
            }
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The port is only known after binding, so the property is set last; the AsyncWeiboRunner
        // stub reads it on every request.
        System.setProperty("weibo.api.address", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property lets later code fall back to the default Weibo address.
        System.clearProperty("weibo.api.address");
    }

    private void answer(String path, String status, String body) {
        answers.put(path, new String[] {status, body});
    }

    /**
     * The lifetime is in milliseconds from now; -1000 stores a token that expired one second ago,
     * which Oauth2AccessToken.isSessionValid rejects, and 3600000 stores one valid for an hour.
     */
    private void storeToken(long lifetime) {
        AccessTokenKeeper.writeAccessToken(app, new Oauth2AccessToken("123", "wb-token", System.currentTimeMillis() + lifetime));
    }

    private String lastRequest() {
        synchronized (requests) {
            // Throws IndexOutOfBoundsException when the server has recorded nothing yet.
            return requests.get(requests.size() - 1);
        }
    }

    @Test
    public void loginAuthorizesOnTheWebAndStoresTheToken() throws Exception {
        // The token comes in the fragment after '#'; the SsoHandler stub turns '#' into '?' so it
        // can be parsed as a query.
        answer("/oauth2/authorize", "302", SWBFriendFetcherProxy.REDIRECT_URL + "#access_token=wb-token&expires_in=3600&uid=123");
        app.mSWBFriendFetcher.login();
        awaitReceived("SWBFriendFetcherProxy.JNIonLogin(wb-token)");
        // The handler URL-decodes the logged query, so the redirect address appears unescaped
        // here.
        assertEquals("GET /oauth2/authorize client_id=YOUR_WEIBO_APP_KEY&redirect_uri=" + SWBFriendFetcherProxy.REDIRECT_URL
                + "&scope=" + SWBFriendFetcherProxy.SCOPE + "&response_type=token", lastRequest());
        assertEquals("123", AccessTokenKeeper.readAccessToken(app).getUid());

        // With a valid stored token login asks nothing; the cached token is reported instead.
        app.mSWBFriendFetcher.login();
        app.mSWBFriendFetcher.loginWithCachedToken();
        assertEquals(1, requests.size());
        // The three calls made only one request but produced two JNIonLogin(wb-token) entries,
        // counted over engine().
        assertEquals(2, Collections.frequency(engine(), "SWBFriendFetcherProxy.JNIonLogin(wb-token)"));
    }

    @Test
    public void loginWithoutAValidTokenReportsNullAndExpiredTokensAreNotReported() throws Exception {
        storeToken(-1000);
        app.mSWBFriendFetcher.loginWithCachedToken();
        // This redirect has expires_in and uid but no access_token, so the parsed token has an
        // empty token, isSessionValid is false and the engine is sent null.
        answer("/oauth2/authorize", "302", SWBFriendFetcherProxy.REDIRECT_URL + "?expires_in=3600&uid=123");
        app.mSWBFriendFetcher.login();
        awaitReceived("SWBFriendFetcherProxy.JNIonLogin(null)");
        // The later check expects this same count, proving that the refused logins added nothing.
        assertEquals(9, engine().size());

        // An authorization that is not granted reaches the engine not at all.
        answer("/oauth2/authorize", "302", SWBFriendFetcherProxy.REDIRECT_URL + "?error=access_denied");
        app.mSWBFriendFetcher.login();
        // A 200 response has no Location header, so the stub's authorize task throws and the
        // listener gets onWeiboException.
        answer("/oauth2/authorize", "200", "login page");
        app.mSWBFriendFetcher.login();
        // There is no callback to wait for, so the main looper is idled repeatedly to let any
        // posted results run before counting.
        for (int i = 0; i < 50; i++) {
            idleMainLooper();
        }
        // One request for each of the three login calls; loginWithCachedToken made none.
        assertEquals(3, requests.size());
        assertEquals(9, engine().size());
    }

    @Test
    public void logoutClearsTheStoredToken() throws Exception {
        storeToken(3600000);
        // The revoke fails with 500, and the loop then polls until the stored token is gone, which
        // shows that it is cleared even when the revoke fails.
        answer("/oauth2/revokeoauth2", "500", "{}");
        app.mSWBFriendFetcher.logout();
        for (int i = 0; i < 500 && AccessTokenKeeper.readAccessToken(app) != null; i++) {
            idleMainLooper();
        }
        assertNull(AccessTokenKeeper.readAccessToken(app));
        // Eight entries, plus the JNIonLogout from the successful revoke and one from the logout
        // with no token, give the ten counted later.
        assertEquals(8, engine().size());

        storeToken(3600000);
        answer("/oauth2/revokeoauth2", "200", "{\"result\":\"true\"}");
        app.mSWBFriendFetcher.logout();
        awaitReceived("SWBFriendFetcherProxy.JNIonLogout()");
        // A POST has no query, so the log shows its form body.
        assertEquals("POST /oauth2/revokeoauth2 access_token=wb-token", lastRequest());
        assertNull(AccessTokenKeeper.readAccessToken(app));

        // With no stored token the engine hears of the logout at once.
        app.mSWBFriendFetcher.logout();
        assertEquals(10, engine().size());
        // Only the two revokes reached the server; the logout without a token sent nothing.
        assertEquals(2, requests.size());
    }

    @Test
    public void profileAndFriendsReachTheEngine() throws Exception {
        storeToken(3600000);
        answer("/2/users/show.json", "200", "{\"idstr\":\"123\",\"name\":\"Ann\",\"avatar_large\":\"http://img/a.png\"}");
        app.mSWBFriendFetcher.updateMe();
        awaitReceived("SWBFriendFetcherProxy.JNIonMeUpdate(123, Ann, http://img/a.png, null)");
        // The uid comes from the stored token, "123".
        assertEquals("GET /2/users/show.json access_token=wb-token&uid=123", lastRequest());

        answer("/2/friendships/friends/bilateral.json", "200", "{\"users\":[{\"idstr\":\"1\",\"name\":\"Bo\",\"avatar_large\":\"b\"},"
                + "{\"idstr\":\"2\",\"name\":\"Cy\",\"avatar_large\":\"c\"}]}");
        app.mSWBFriendFetcher.updateFriendList();
        // Each user's fields go into parallel arrays in the order of the JSON array; the fourth
        // array is null for each user.
        awaitReceived("SWBFriendFetcherProxy.JNIonFriendsUpdate([1, 2], [Bo, Cy], [b, c], [null, null])");
        // A single page of 50 bilateral friends is requested.
        assertEquals("GET /2/friendships/friends/bilateral.json access_token=wb-token&uid=123&count=50&page=1", lastRequest());
    }

    @Test
    public void profileAndFriendsFailuresReachTheEngineAsNullsOrEmptyArrays() throws Exception {
        storeToken(3600000);
        // A 200 reply whose JSON is an error object still reaches the engine as all nulls.
        answer("/2/users/show.json", "200", "{\"error\":\"expired\",\"error_code\":21327}");
        app.mSWBFriendFetcher.updateMe();
        awaitReceived("SWBFriendFetcherProxy.JNIonMeUpdate(null, null, null, null)");

        // A body that is not JSON gives empty arrays, while a 500 reply, which the runner turns
        // into onWeiboException, gives nulls.
        answer("/2/friendships/friends/bilateral.json", "200", "not json");
        app.mSWBFriendFetcher.updateFriendList();
        awaitReceived("SWBFriendFetcherProxy.JNIonFriendsUpdate([], [], [], [])");

        answer("/2/friendships/friends/bilateral.json", "500", "{}");
        app.mSWBFriendFetcher.updateFriendList();
        awaitReceived("SWBFriendFetcherProxy.JNIonFriendsUpdate(null, null, null, null)");
    }

    @Test
    public void inviteAndStatusPostReachTheEngine() throws Exception {
        storeToken(3600000);
        answer("/2/messages/invite.json", "200", "{\"recipient_id\":\"456\"}");
        // The second argument does not appear in the request; the recipient 456 is sent as uid and
        // the text is wrapped in the data JSON.
        app.mSWBFriendFetcher.sendRequest("come", "ignored", "456", true);
        awaitReceived("SWBFriendFetcherProxy.JNIonRequestSent(456)");
        assertEquals("POST /2/messages/invite.json access_token=wb-token&uid=456&data={\"text\":\"come\",\"url\":\"\",\"invite_logo\":\"\"}",
                lastRequest());

        answer("/2/statuses/upload_url_text.json", "200", "{\"id\":1}");
        // The status is built as "@" plus the mention "x", then "A", "B" and "C" joined, then a
        // space and the text: "@x ABC hi".
        app.mSWBFriendFetcher.publishStory("hi", "http://img/p.png", "A", "B", "C", "x", false);
        awaitReceived("SWBFriendFetcherProxy.JNIonStoryPosted(true)");
        assertEquals("POST /2/statuses/upload_url_text.json access_token=wb-token&status=@x ABC hi&url=http://img/p.png",
                lastRequest());
    }

    @Test
    public void inviteAndStatusPostErrorsReachTheEngine() throws Exception {
        storeToken(3600000);
        // The status is 200 and error_code is a string here, yet the engine still gets null.
        answer("/2/messages/invite.json", "200", "{\"error\":\"denied\",\"error_code\":\"10\"}");
        app.mSWBFriendFetcher.sendRequest("come", "", "456", false);
        awaitReceived("SWBFriendFetcherProxy.JNIonRequestSent(null)");

        answer("/2/statuses/upload_url_text.json", "400", "{\"error\":\"denied\",\"error_code\":\"10\"}");
        app.mSWBFriendFetcher.publishStory("", "", "A", "", "", "", false);
        awaitReceived("SWBFriendFetcherProxy.JNIonStoryPosted(false)");
        // With an empty mention and an empty text, the status is just "A", with no "@" and no
        // space; the empty url is dropped because open() skips empty values, so status is last.
        assertTrue(lastRequest(), lastRequest().endsWith("&status=A"));
    }
}

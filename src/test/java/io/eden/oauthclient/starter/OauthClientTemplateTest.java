/*
 * Tests OauthClientTemplate against the stub authorization server, which is started once on a free
 * port and shared through static fields. The URL-building and redirect tests need no network. The
 * token tests first follow the authorize URL as a browser would to get a code, then exchange that
 * code. All tests share the server's in-memory code store.
 */
package io.eden.oauthclient.starter;

import com.sun.net.httpserver.HttpServer;
import io.eden.oauthclient.starter.common.TokenEntity;
import io.eden.oauthclient.starter.properties.OauthProperties;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.client.HttpClientErrorException;
import stub.oauth.AuthorizationServer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class OauthClientTemplateTest {

    private static HttpServer server;

    private static String serverUrl;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 picks a free port. The server's client id and secret match those set by
        // properties(), so "secret" passes Basic authentication and "wrong" fails it.
        server = AuthorizationServer.start(0, "client id", "secret");
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /** Follows the authorize URL as a browser would and takes the code from the redirect. */
    private static String code(OauthClientTemplate template) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(template.buildOauthUrl()).openConnection();
        // Redirects are turned off so the 302 Location header can be read; getHeaderField makes
        // the request.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        return location.substring(location.indexOf("code=") + 5);
    }

    private static OauthProperties properties(String serverUrl, String clientSecret) {
        OauthProperties properties = new OauthProperties();
        properties.setOauthServerUrl(serverUrl);
        properties.setClientId("client id");
        properties.setClientSecret(clientSecret);
        // The expected URLs below show that this trailing slash is dropped from redirect_uri.
        properties.setCallbackUrl("http://app/cb/");
        return properties;
    }

    @Test
    void buildsAuthorizationUrl() {
        OauthClientTemplate template = new OauthClientTemplate(properties("http://auth/", "secret"));
        assertThat(template.buildOauthUrl()).isEqualTo(
                "http://auth/oauth/authorize?response_type=code&client_id=client+id&redirect_uri=http%3A%2F%2Fapp%2Fcb&scope=read");
        // The setters return the template, so they chain, and they replace the configured server
        // and callback URLs for later calls.
        template.setOauthserverUrl("http://other").setCallbackUrl("http://app/x");
        assertThat(template.buildOauthUrl()).isEqualTo(
                "http://other/oauth/authorize?response_type=code&client_id=client+id&redirect_uri=http%3A%2F%2Fapp%2Fx&scope=read");
        // A blank explicit callback is rejected before any URL is built.
        assertThatThrownBy(() -> template.buildOauthUrl(" "))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("Oauth 回调地址不能为空");
    }

    @Test
    void redirectsToAuthorizationServer() throws IOException {
        OauthClientTemplate template = new OauthClientTemplate(properties("http://auth", "secret"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        template.redirectToOauthServer(response, "http://app/other");
        // The redirect target is exactly the URL that buildOauthUrl builds for the same callback.
        assertThat(response.getRedirectedUrl()).isEqualTo(template.buildOauthUrl("http://app/other"));
    }

    @Test
    void exchangesCodeForToken() throws IOException {
        OauthClientTemplate template = new OauthClientTemplate(properties(serverUrl, "secret"));
        TokenEntity token = template.getAccessToken(code(template));
        assertThat(token.getAccessToken()).isNotBlank();
        assertThat(token.getTokenType()).isEqualTo("bearer");
    }

    @Test
    void prefersConfiguredTokenUrl() throws IOException {
        OauthProperties properties = properties(serverUrl, "secret");
        properties.setOauthTokenUrl(serverUrl);
        OauthClientTemplate template = new OauthClientTemplate(properties);
        // The code is fetched before the server URL is broken, because the authorize step uses the
        // server URL.
        String code = code(template);
        // Port 1 is unreachable, so a token is obtained only if the request goes to the configured
        // token URL.
        template.setOauthserverUrl("http://127.0.0.1:1");
        assertThat(template.getAccessToken(code).getAccessToken()).isNotBlank();
    }

    @Test
    void serverErrorsReachCaller() throws IOException {
        OauthClientTemplate wrongSecret = new OauthClientTemplate(properties(serverUrl, "wrong"));
        // The stub's authorize step checks only the client id, so a code is still issued here; the
        // exchange then fails with 401, which is thrown to the caller as Unauthorized.
        assertThatThrownBy(() -> wrongSecret.getAccessToken(code(wrongSecret)))
                .isInstanceOf(HttpClientErrorException.Unauthorized.class);
        OauthClientTemplate template = new OauthClientTemplate(properties(serverUrl, "secret"));
        String code = code(template);
        template.getAccessToken(code);
        // The stub removes a code on first use, so reusing it gets 400 invalid_grant, thrown as
        // BadRequest.
        assertThatThrownBy(() -> template.getAccessToken(code)).isInstanceOf(HttpClientErrorException.BadRequest.class);
    }
}

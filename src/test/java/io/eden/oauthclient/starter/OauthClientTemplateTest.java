package io.eden.oauthclient.starter;

import io.eden.oauthclient.starter.properties.OauthProperties;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class OauthClientTemplateTest {

    private static OauthProperties properties(String serverUrl, String clientSecret) {
        OauthProperties properties = new OauthProperties();
        properties.setOauthServerUrl(serverUrl);
        properties.setClientId("client id");
        properties.setClientSecret(clientSecret);
        properties.setCallbackUrl("http://app/cb/");
        return properties;
    }

    @Test
    void buildsAuthorizationUrl() {
        OauthClientTemplate template = new OauthClientTemplate(properties("http://auth/", "secret"));
        assertThat(template.buildOauthUrl()).isEqualTo(
                "http://auth/oauth/authorize?response_type=code&client_id=client+id&redirect_uri=http%3A%2F%2Fapp%2Fcb&scope=read");
        template.setOauthserverUrl("http://other").setCallbackUrl("http://app/x");
        assertThat(template.buildOauthUrl()).isEqualTo(
                "http://other/oauth/authorize?response_type=code&client_id=client+id&redirect_uri=http%3A%2F%2Fapp%2Fx&scope=read");
        assertThatThrownBy(() -> template.buildOauthUrl(" "))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("Oauth 回调地址不能为空");
    }

    @Test
    void redirectsToAuthorizationServer() throws IOException {
        OauthClientTemplate template = new OauthClientTemplate(properties("http://auth", "secret"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        template.redirectToOauthServer(response, "http://app/other");
        assertThat(response.getRedirectedUrl()).isEqualTo(template.buildOauthUrl("http://app/other"));
    }
}

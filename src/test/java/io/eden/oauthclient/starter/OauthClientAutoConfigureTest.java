/*
 * Tests the starter's auto-configuration by starting a non-web Spring context with the four oauth
 * properties set, plus extra properties per test. The template bean exists only when enabled is
 * true, and its authorize URL is built from those properties. A blank client secret makes startup
 * fail.
 */
package io.eden.oauthclient.starter;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class OauthClientAutoConfigureTest {

    @EnableAutoConfiguration
    static class Application {
    }

    private static ConfigurableApplicationContext run(String... properties) {
        return new SpringApplicationBuilder(Application.class).web(WebApplicationType.NONE)
                .properties("io.eden.oauthclient.oauth-server-url=http://auth/", "io.eden.oauthclient.client-id=app",
                        "io.eden.oauthclient.client-secret=secret", "io.eden.oauthclient.callback-url=http://app/cb")
                .properties(properties).run();
    }

    @Test
    void loadsTemplateWhenEnabled() {
        try (ConfigurableApplicationContext context = run("io.eden.oauthclient.enabled=true")) {
            assertThat(context.getBean(OauthClientTemplate.class).buildOauthUrl()).isEqualTo(
                    "http://auth/oauth/authorize?response_type=code&client_id=app&redirect_uri=http%3A%2F%2Fapp%2Fcb&scope=read");
        }
        // With no enabled property at all, no template bean is created.
        try (ConfigurableApplicationContext context = run()) {
            assertThat(context.getBeansOfType(OauthClientTemplate.class)).isEmpty();
        }
    }

    @Test
    void blankSecretStopsTheStart() {
        // The secret check runs while the context starts, so its message surfaces only as the root
        // cause of the startup exception.
        assertThatThrownBy(() -> run("io.eden.oauthclient.enabled=true", "io.eden.oauthclient.client-secret="))
                .hasRootCauseMessage("clientSecret 不能为空");
    }
}

/*
 * Registers an OauthClientTemplate bean built from the bound OauthProperties. It does so only when
 * the template class is on the classpath, the io.eden.oauthclient.enabled property equals true,
 * and no other bean of that type is already defined.
 */
package io.eden.oauthclient.starter;

import io.eden.oauthclient.starter.properties.OauthProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static io.eden.oauthclient.starter.common.Constants.OAUTH_CLIENT_PREFIX;

@Configuration
@ConditionalOnClass(value = {OauthClientTemplate.class})
@EnableConfigurationProperties({OauthProperties.class})
public class OauthClientAutoConfigure {

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = OAUTH_CLIENT_PREFIX, value = "enabled", havingValue = "true")
    OauthClientTemplate oauthClientService() {
        // The properties come in through constructor injection, so the template's checks of server
        // URL, clientId and clientSecret run when this bean is created.
        return new OauthClientTemplate(properties);
    }

    private final OauthProperties properties;

    public OauthClientAutoConfigure(final OauthProperties properties) {
        this.properties = properties;
    }
}

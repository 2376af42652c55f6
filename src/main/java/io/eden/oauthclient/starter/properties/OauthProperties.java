package io.eden.oauthclient.starter.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Repeats Constants.OAUTH_CLIENT_PREFIX literally. Change both together.
 */
@ConfigurationProperties(prefix = "io.eden.oauthclient")
@Data
public class OauthProperties {

    /**
     * 授权服务器地址
     */
    private String oauthServerUrl;
    /**
     * 客户端 clientId
     */
    private String clientId;
    /**
     * 客户端 clientSecret
     */
    private String clientSecret;
    /**
     * 回调地址
     */
    private String callbackUrl;
    /**
     * 获取 access Token 的地址, 默认情况下会使用 oauthServerUrl
     */
    private String oauthTokenUrl;
}

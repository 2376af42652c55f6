/*
 * Holds the authorization server's token response; Jackson maps its snake_case JSON fields onto
 * these properties, and Lombok generates the accessors.
 */
package io.eden.oauthclient.starter.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 授权服务器返回的 access token
 */
@Data
public class TokenEntity {

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("token_type")
    private String tokenType;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("expires_in")
    private Long expiresIn;

    private String scope;
}

/*
 * Builds the authorization-code redirect URL for an OAuth server and exchanges the returned code
 * for a TokenEntity over HTTP. Settings are copied from OauthProperties at construction, and the
 * server and callback URLs can then be replaced through chained setters. A caller first redirects
 * via redirectToOauthServer or buildOauthUrl, then passes the received code to a getAccessToken
 * overload; every overload ends in the three-argument form.
 */
package io.eden.oauthclient.starter;

import io.eden.common.core.CommonAssert;
import io.eden.oauthclient.starter.common.TokenEntity;
import io.eden.oauthclient.starter.properties.OauthProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Component
public class OauthClientTemplate {

    private static final Logger log = LoggerFactory.getLogger(OauthClientTemplate.class);

    private String oauthserverUrl;

    private String clientId;

    private String clientSecret;

    private String callbackUrl;

    private OauthProperties properties;

    private static final String DEFAULT_SCOPE_TYPE = "read";


    /**
     * Server URL, clientId and clientSecret must have text; callbackUrl is taken without a check
     * here and is only checked when a URL is built from it.
     */
    public OauthClientTemplate(OauthProperties oauthProperties) {
        CommonAssert.notNull(oauthProperties, "oauth-starter 配置文件不能为空");
        CommonAssert.hasText(oauthProperties.getOauthServerUrl(), "授权服务器地址不能为空");
        CommonAssert.hasText(oauthProperties.getClientId(), "clientId 不能为空");
        CommonAssert.hasText(oauthProperties.getClientSecret(), "clientSecret 不能为空");
        properties = oauthProperties;
        this.oauthserverUrl = oauthProperties.getOauthServerUrl();
        this.clientId = oauthProperties.getClientId();
        this.clientSecret = oauthProperties.getClientSecret();
        this.callbackUrl = oauthProperties.getCallbackUrl();
    }

    public OauthClientTemplate setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    public OauthClientTemplate setOauthserverUrl(String oauthserverUrl) {
        this.oauthserverUrl = oauthserverUrl;
        return this;
    }

    /**
     * 重定向到Oauth 认证服务器
     *
     * @throws IOException
     */
    public void redirectToOauthServer(HttpServletResponse response) throws IOException {
        response.sendRedirect(buildOauthUrl());
    }

    public void redirectToOauthServer(HttpServletResponse response, String callbackUri) throws IOException {
        response.sendRedirect(buildOauthUrl(callbackUri));
    }

    public String buildOauthUrl(String callbackUri) {
        CommonAssert.hasText(callbackUri, "Oauth 回调地址不能为空");
        callbackUri = trimLastChar(callbackUri);

        // Writes the trimmed value back to the field, so later calls, including the token request
        // fallback, see the server URL without a trailing slash.
        oauthserverUrl = trimLastChar(this.oauthserverUrl);

        String authUrl = oauthserverUrl +
                "/oauth/authorize?response_type=code" +
                "&client_id=" + encodeParam(clientId) +
                "&redirect_uri=" + encodeParam(callbackUri) +
                "&scope=" + DEFAULT_SCOPE_TYPE;

        log.debug("Oauth url : {}", authUrl);
        return authUrl;
    }


    public String buildOauthUrl() {
        return buildOauthUrl(callbackUrl);
    }

    /**
     * 获取授权
     *
     * @param authCode    认证Code
     * @param callbackUrl 回调地址
     */
    public TokenEntity getAccessToken(String authCode, String callbackUrl) {
        String tokenUrl = null;
        // A non-blank oauthTokenUrl takes precedence; otherwise the token request goes to the same
        // server as the authorize redirect.
        if (StringUtils.hasText(properties.getOauthTokenUrl())) {
            tokenUrl = properties.getOauthTokenUrl();
        } else {
            tokenUrl = oauthserverUrl;
        }
        return getAccessToken(authCode, callbackUrl, tokenUrl);
    }


    public TokenEntity getAccessToken(String authCode, String callbackUrl, String serverUrl) {
        CommonAssert.hasText(callbackUrl, "Oauth 回调地址不能为空");
        callbackUrl = trimLastChar(callbackUrl);

        // A new RestTemplate is made per call, so no client state carries over between token
        // requests; an error status reply surfaces as the exception RestTemplate raises.
        RestTemplate restTemplate = new RestTemplate();

        //设置请求客户端认证
        String credentials = clientId + ":" + clientSecret;
        // Client credentials are sent as HTTP Basic, e.g. client abc with secret xyz gives Basic
        // plus the Base64 of abc:xyz; getBytes uses the platform default charset.
        String encodedCredentials = new String(Base64.encodeBase64(credentials.getBytes()));

        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON_UTF8));
        headers.add("Authorization", "Basic " + encodedCredentials);

        HttpEntity<String> request = new HttpEntity<>(headers);

        String oauthserverUrl = trimLastChar(serverUrl);
        // Code, grant type and redirect_uri go in the query string while the POST body stays
        // empty; redirect_uri is trimmed the same way as in the authorize URL so the two match.
        String accessTokenUrl = oauthserverUrl + "/oauth/token" +
                "?code=" + encodeParam(authCode) +
                "&grant_type=authorization_code" +
                "&redirect_uri=" + encodeParam(callbackUrl);

        ResponseEntity<TokenEntity> exchange =
                restTemplate.exchange(URI.create(accessTokenUrl), HttpMethod.POST, request, TokenEntity.class);

        return exchange.getBody();
    }

    public String getOauthserverUrl() {
        return trimLastChar(this.oauthserverUrl);
    }

    /**
     * 获取授权
     *
     * @param authCode 认证Code
     */
    public TokenEntity getAccessToken(String authCode) {
        return getAccessToken(authCode, callbackUrl);
    }

    /**
     * Removes one trailing slash only: a/ becomes a, a// becomes a/; a null input throws
     * NullPointerException.
     */
    private static String trimLastChar(String str) {
        return str.endsWith("/") ? str.substring(0, str.length() - 1) : str;
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns null into the text null before encoding; spaces become plus
            // signs as in form encoding.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


}

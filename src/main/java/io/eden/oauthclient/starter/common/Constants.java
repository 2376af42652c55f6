/*
 * Holds the configuration prefix constant used by the starter.
 */
package io.eden.oauthclient.starter.common;

public final class Constants {

    /**
     * 私有化工具类构造函数
     */
    private Constants(){
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Same text as the OauthProperties binding prefix.
     */
    public static final String OAUTH_CLIENT_PREFIX = "io.eden.oauthclient";
}

/*
 * Runs a Spring Boot web app that walks through the OAuth authorization-code flow with the
 * injected template. A browser sent to /login is redirected to the authorization server, which
 * redirects back to /callback with a code. That code is exchanged for a token, which is returned
 * to the browser as JSON.
 */
package example;

import io.eden.oauthclient.starter.OauthClientTemplate;
import io.eden.oauthclient.starter.common.TokenEntity;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@RestController
public class ExampleApplication {

    private final OauthClientTemplate oauthClientTemplate;

    public ExampleApplication(OauthClientTemplate oauthClientTemplate) {
        this.oauthClientTemplate = oauthClientTemplate;
    }

    @GetMapping("/login")
    public void login(HttpServletResponse response) throws IOException {
        oauthClientTemplate.redirectToOauthServer(response);
    }

    @GetMapping("/callback")
    public TokenEntity callback(@RequestParam String code) {
        return oauthClientTemplate.getAccessToken(code);
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}

package abs.la.webservice;

/**
 * The web user's credentials sent as the AUTH_USERNAME / AUTH_PASSWORD headers of every SOAP and
 * REST call. The password is held already transformed by ABSCripto.encryptPassword.
 */
public class AuthenticationCredentials {

    private String username;

    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

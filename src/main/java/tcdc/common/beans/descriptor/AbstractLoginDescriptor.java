package tcdc.common.beans.descriptor;

/**
 * A descriptor of a device reached by logging in with a user name and password.
 */
abstract class AbstractLoginDescriptor extends AbstractDeviceDescriptor {

    private static final long serialVersionUID = 1L;

    protected String username;
    protected String password;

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

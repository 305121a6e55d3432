package tcdc.da4.beans.rules;

import java.net.URI;

/**
 * Holds a URI. Allows for various implementations to hold and set URIs.  Used by the
 * {@link tcdc.da4.beans.rules.MutableURI} to allow rules to update a URL itself.
 */
public interface URIHolder {
    /**
     * May return null; MutableURI treats null as no URI set yet.
     */
    public URI getURI();
	public void setURI(URI uri);
}

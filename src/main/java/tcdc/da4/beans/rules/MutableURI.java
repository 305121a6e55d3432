/*
 * Lets callers read and replace the host and path of a URI one part at a time, while the URI
 * itself is kept in a pluggable URIHolder. Each setter builds a new java.net.URI from the holder's
 * current value and stores it back, so the holder owns the value. With the default holder the URI
 * stays local to this object; a supplied holder can write through to another object's field.
 * UNC-style paths go through jcifs SmbFile and URIUtils in both directions, so getPath gives UNC
 * text for those and the plain URI path otherwise.
 */
package tcdc.da4.beans.rules;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;

import jcifs.smb.SmbFile;

import tcdc.common.util.URIUtils;

public class MutableURI implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Default storage used unless a holder is supplied; the no-argument constructor leaves its URI
     * null, and the setters then build a fresh file URI.
     */
    private URIHolder urlHolder = new DefaultURLHolder();

    public MutableURI() {}

    public MutableURI(final URI url) {
        urlHolder.setURI(url);
    }

    /**
     * Replaces the default holder, so every get and set reads and writes through the given holder.
     */
    public MutableURI(final URIHolder holder) {
        urlHolder = holder;
    }

    public String getHost()
    {
        final URI uri = urlHolder.getURI();
        return uri.getHost();
    }

    public void setHost(final String newHostName)
    {
        final URI existing = urlHolder.getURI();
        try {
            if (existing == null) {
                urlHolder.setURI(new URI("file://" + newHostName));
            } else {
                // Keeps scheme, port and path; user info, query and fragment are dropped.
                urlHolder.setURI(new URI(existing.getScheme(),null,newHostName,existing.getPort(),
                                         existing.getPath(),null,null));
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to construct new URL with hostname " + newHostName,e);
        }
    }

    public String getPath() {
        URI uri = urlHolder.getURI();
        if (uri == null) {
            return null;
        }
        // UNC URIs are turned into an smb URI string so SmbFile can render them back in UNC form;
        // other URIs give their raw path.
        if (URIUtils.isUNCPath(uri)) {
            try {
                final String smbURIString = URIUtils.getSmbURIString(uri);
                final SmbFile file = new SmbFile(smbURIString);
                return file.getUncPath();
            } catch (final MalformedURLException e) {
                throw new RuntimeException("Unable to convert UNC path " + uri + " to a string",e);
            }
        } else {
            return uri.getPath();
        }
    }

    public void setPath(final String path) {
        // The UNC test is made on the new string, not on the existing URI, and the UNC route
        // replaces the whole URI, host included.
        if (URIUtils.isUNCPath(path)) {
            setUNCPath(path);
        } else {
            setNonUNCPath(path);
        }
    }

    private void setNonUNCPath(String path) {
        path = switchBackslashes(path);
        // Backslashes become slashes and a leading slash is forced, so dir\sub becomes /dir/sub
        // and the URI constructors below accept it as an absolute path.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        try {
            final URI existing = urlHolder.getURI();
            if (existing == null) {
                // Without an existing URI the path yields a file URI with no host.
                urlHolder.setURI(new URI("file",null,path,null));
            } else {
                // Keeps scheme, host and port of the existing URI and drops user info, query and
                // fragment.
                urlHolder.setURI(new URI(existing.getScheme(),null,existing.getHost(),
                                         existing.getPort(),path,null,null));
            }
        } catch(final Exception e) {
            throw new RuntimeException("Unable to construct new URL with path " + path,e);
        }
    }

    private void setUNCPath(final String path) {
        try {
            final SmbFile file = new SmbFile(URIUtils.getSmbURIString(path));
            urlHolder.setURI(URIUtils.toURI(file));
        } catch (final Exception e) {
            throw new RuntimeException("Unable to set URI to " + path,e);
        }
    }

    private String switchBackslashes(final String path) {
        return path.replace('\\','/');
    }

    public URI toURI() {
        return urlHolder.getURI();
    }

    @Override public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof MutableURI) {
            MutableURI mutableURL = (MutableURI)o;
            URI uri = toURI();
            URI otherURI = mutableURL.toURI();
            // Identical references, including both URIs being null, count as equal; otherwise
            // string forms must match exactly, while comparison with a plain URI uses URI.equals.
            if (uri == otherURI) {
                return true;
            }
            if (uri == null || otherURI == null) {
                return false;
            }
            return uri.toString().equals(otherURI.toString());
        } else if (o instanceof URI) {
            return urlHolder.getURI().equals(o);
        }
        return false;
    }

    @Override public int hashCode() {
        return urlHolder.getURI().hashCode();
    }

    @Override public String toString() {
        return urlHolder.getURI().toString();
    }

    /**
     * Field-backed holder used when no other holder is given.
     */
    private static class DefaultURLHolder implements URIHolder,Serializable
    {
        private static final long serialVersionUID = 1L;

        URI uri;

        public URI getURI() {
            return uri;
        }

        public void setURI(final URI uri) {
            this.uri = uri;
        }
    }
}

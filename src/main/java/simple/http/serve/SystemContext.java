/*
 * Context that treats every target as a literal file system path: real and request paths come back
 * unchanged, files are built directly from the target and content is streamed from it. Every
 * target gets the default locale and one generic binary MIME type, with no properties or locator.
 */
package simple.http.serve;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Generates a Context based on information from the Context routine and allows permission
 * for any file to be retrieved from the system.
 */
public class SystemContext implements Context {
    DefaultFormat defaultFormat = new DefaultFormat();

    public String getBasePath() {
        throw new RuntimeException( "Not implemented" );
    }

    public String getRealPath( String target ) {
        return target;
    }

    public String getRequestPath( String target ) {
        return target;
    }

    public File getFile( String target ) {
        // No base directory is applied, so a relative target resolves against the process's
        // working directory.
        return new File( target );
    }

    public Locale getLocale( String target ) {
        return Locale.getDefault();
    }

    public String getMimeType( String target ) {
        return "application/octet-stream";
    }

    public String getName( String target ) {
        return getFile( target ).getName();
    }

    public void doIndex( Indexable index, String target ) {
        index.setFile( getFile( target ) );
    }

    public Content getContent( String target ) throws IOException {
        return new StreamContent( this, target );
    }

    public Properties getProperties( String target ) throws IOException {
        return null;
    }

    public Locator getLocator() {
        return null;
    }

    public Format getFormat() {
        return defaultFormat;
    }
}

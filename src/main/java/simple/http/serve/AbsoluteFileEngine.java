/*
 * Resolves an HTTP request target to a file anywhere on the file system, using the supplied
 * DeviceFactory to turn the target's URI path into a FileOrDirectory. lookup normalises the
 * target, parses it as a URI, checks that the entry exists and is a file, then wraps its absolute
 * path in a FileResource. Each failure along that path is logged and answered with a resource that
 * replies 404. One SystemContext is created per engine and shared by every resource it returns.
 */
package simple.http.serve;

import java.net.URI;

import org.apache.log4j.Logger;

import simple.http.Request;
import simple.http.Response;

import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.exception.FileOpException;
import tcdc.common.factory.DeviceFactory;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.URIFactory;

/**
 * This works like the {@see FileEngine} in that it allows serving of file information
 * over HTTP, but it allows serving of the file system as well through absolute paths.
 */
public class AbsoluteFileEngine implements ResourceEngine {
    private static Logger log = Logger.getLogger( AbsoluteFileEngine.class );

    /**
     * Shared by file and error resources; its getRealPath returns paths unchanged, which lets
     * absolute paths through.
     */
    private SystemContext systemContext;

    private final DeviceFactory deviceFactory;

    public AbsoluteFileEngine( DeviceFactory deviceFactory ) {
        systemContext = new SystemContext();
        this.deviceFactory = deviceFactory;

        if ( deviceFactory == null ) {
            throw new RuntimeException( "Cannot setup a file engine with a null device factory" );
        }
    }

    public Resource lookup( String target ) {
        FileOrDirectory fileOrDirectoryFor = null;

        try {
            // A failure here or in URI.create falls to the generic Exception handler and is
            // reported as a URI error.
            target = URIFactory.ensurePathIsCorrectForURLConstruction( target );

            URI unQuotedURI = URI.create( target );

            // getPath returns the decoded path, so "/a%20b" is looked up as "/a b"; query and
            // fragment are dropped.
            fileOrDirectoryFor = deviceFactory.getFileOrDirectoryFor( unQuotedURI.getPath() );
        } catch ( FactoryException e ) {
            return returnErrorResource( e, "Unable to find path " + target + " using supplied device factory " + deviceFactory );
        } catch ( Exception e ) {
            return returnErrorResource( e, "Error creating URI " + target );
        }

        try {
            if ( ! fileOrDirectoryFor.exists() ) {
                return returnErrorResource( null, "The request resource " + fileOrDirectoryFor.getFullName() + " does not exist" );
            }
        } catch ( FileOpException e ) {
            return returnErrorResource( e, "Error checking if resource exists" );
        }
        if ( ! ( fileOrDirectoryFor.isFile() ) ) {
            return returnErrorResource( null, "The target " + fileOrDirectoryFor.getFullName() + " points to something other than a file" );
        }
        
        // SystemContext.getFile turns this path straight into a File, with no base directory
        // applied.
        String absoluteFileSystemPath = fileOrDirectoryFor.getDelegate().getAbsolutePath();
        return new FileResource( systemContext, absoluteFileSystemPath );
    }

    /**
     * Logs the message, with the stack trace only when an exception is given, and returns a new
     * anonymous resource that answers every request with 404 whatever the cause.
     */
    private Resource returnErrorResource( Exception e, String s ) {
        if ( e != null ) {
            log.error( s, e );
        } else {
            log.error( s );
        }
        // TODO: Need to return different errors depending on cause of the error ( permissions versus does not exist )
        return new BasicResource( systemContext ) {
            protected void process( Request req, Response resp ) {
                handle( req, resp, 404 );
            }
        };
    }
}

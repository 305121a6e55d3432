package tcdc.da4.beans.job;

import java.net.URI;

import tcdc.common.beans.io.StreamReader;
import tcdc.common.beans.io.StreamWriter;
import tcdc.common.factory.FactoryException;
import tcdc.da4.server.ejb.agent.RemoteObjectFinder;

public abstract class AbstractCopyOperation {
    private RemoteObjectFinder finder;

    /**
     * Every stream is obtained through this finder. It is stored without a null check, so a null
     * finder only fails when the first stream is requested.
     */
    public AbstractCopyOperation(RemoteObjectFinder finder) {
        super();
        this.finder = finder;
    }

    /**
     * Get the read stream for a file.
     *
     * @param source
     * @return a read stream
     * @throws Exception
     * @throws FactoryException
     */
    protected StreamReader getReadStreamForFile(URI source) throws Exception, FactoryException {
        // The URI is passed unchanged to the finder, which decides which reader serves it.
        return finder.getReader(source);
    }

    /**
     * Get the write stream for a file
     *
     * @param destination
     * @return a write stream
     * @throws Exception
     * @throws FactoryException
     */
    protected StreamWriter getWriteStreamForFile(URI destination) throws Exception, FactoryException {
        return finder.getWriter(destination);
    }
}

package tcdc.da4.factory;

import java.net.URI;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

import tcdc.common.factory.DefaultObjectPoolCreationStrategy;
import tcdc.common.factory.ObjectPoolCreationStrategy;
import tcdc.da4.server.ejb.agent.RemoteObjectFinder;

/**
 * RemotableObjectPoolCreationStrategy.java
 */
public class RemotableObjectPoolCreationStrategy extends DefaultObjectPoolCreationStrategy
        implements ObjectPoolCreationStrategy
{
    /**
     * One finder serves every reader and writer pool that this strategy creates.
     */
    private final RemoteObjectFinder finder;

    /**
     * Creates an instance that will create Pools based upon the given RemoteObjectFinder
     * 
     * @param finder the finder from which to create object pools
     */
    public RemotableObjectPoolCreationStrategy(RemoteObjectFinder finder)
    {
        this.finder = finder;
    } // end constructor

    /**
     * @see tcdc.common.factory.ObjectPoolCreationStrategy#createReaderPoolFor(java.net.URI)
     */
    public GenericObjectPool createReaderPoolFor(final URI uri)
    {
        // The pool calls makeObject() each time it needs another reader. Each reader comes from
        // the finder for this URI.
        final PoolableObjectFactory factory = new BasePoolableObjectFactory()
        {
            public Object makeObject() throws Exception
            {
                try
                {
                    return finder.getReader(uri);
                }
                catch (final Exception e)
                {
                    // Finder failures become unchecked, carrying the original cause, so the pool's
                    // borrow fails with it.
                    throw new RuntimeException("Unable to get source reader", e);
                } // end catch (Exception)
            } // end makeObject()
        };
        // Pool limits and settings come from the inherited createObjectPool().
        return createObjectPool(factory);
    } // end createReaderPoolFor

    /**
     * @see tcdc.common.factory.ObjectPoolCreationStrategy#createWriterPoolFor(java.net.URI)
     */
    public GenericObjectPool createWriterPoolFor(final URI uri)
    {
        final PoolableObjectFactory factory = new BasePoolableObjectFactory()
        {
            public Object makeObject() throws Exception
            {
                try
                {
                    return finder.getWriter(uri);
                }
                catch (final Exception e)
                {
                    // Finder failures become unchecked, carrying the original cause.
                    throw new RuntimeException("Unable to get destination writer", e);
                } // end catch (Exception)
            } // end makeObject()
        };

        return createObjectPool(factory);
    } // end createWriterPoolFor()

} // end class RemotableObjectPoolCreationStrategy

package tcdc.common.factory;

import java.net.URI;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Makes the pools of stream readers and writers for a location.
 */
public interface ObjectPoolCreationStrategy {

    public GenericObjectPool createReaderPoolFor(URI uri);

    public GenericObjectPool createWriterPoolFor(URI uri);
}

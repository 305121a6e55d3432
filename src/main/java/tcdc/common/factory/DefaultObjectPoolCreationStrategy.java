/*
 * Builds Apache Commons Pool GenericObjectPools whose factories make a new LocalStreamReader or
 * LocalStreamWriter on demand, both sharing one pool configuration.
 */
package tcdc.common.factory;

import java.net.URI;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

import tcdc.common.beans.io.LocalStreamReader;
import tcdc.common.beans.io.LocalStreamWriter;

/**
 * Pools of local readers and writers, each growing as needed and keeping a few idle objects.
 */
public class DefaultObjectPoolCreationStrategy implements ObjectPoolCreationStrategy {

    private static final int MAX_IDLE = 4;

    public GenericObjectPool createReaderPoolFor(URI uri) {
        return createObjectPool(new BasePoolableObjectFactory() {
            public Object makeObject() {
                return new LocalStreamReader();
            }
        });
    }

    public GenericObjectPool createWriterPoolFor(URI uri) {
        return createObjectPool(new BasePoolableObjectFactory() {
            public Object makeObject() {
                return new LocalStreamWriter();
            }
        });
    }

    protected GenericObjectPool createObjectPool(PoolableObjectFactory factory) {
        GenericObjectPool pool = new GenericObjectPool(factory);
        // With WHEN_EXHAUSTED_GROW a borrow never waits or fails for lack of objects; the pool
        // creates another one when all are in use.
        pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
        // At most four idle objects are kept; any further object returned while four sit idle is
        // destroyed.
        pool.setMaxIdle(MAX_IDLE);
        return pool;
    }
}

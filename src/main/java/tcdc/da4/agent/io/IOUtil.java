/*
 * Moves bytes between a file on a device and a caller-supplied stream, with one method for each
 * direction. Each method resolves the URI to a File through the device factory, opens that file's
 * read or write stream, and hands both streams to a pooled StreamCopier. The finally block closes
 * only the file-side stream it opened and returns the copier to the pool, whether or not the copy
 * succeeded.
 */
package tcdc.da4.agent.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import tcdc.common.beans.StreamCopier;
import tcdc.common.beans.device.File;
import tcdc.common.beans.pool.NotInPoolException;
import tcdc.common.exception.CommonException;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.FactoryFactory;

public class IOUtil {

    public static void copyFromDiskToAgent(
            URI sourceFileName,
            OutputStream outputStream
            ) throws CommonException, IOException, FactoryException {

        File file = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(sourceFileName);
        InputStream readStream = file.getReadStream();
        StreamCopier copier = FactoryFactory.getDeviceFactory().getStreamCopier(readStream, outputStream);
        try {
            copier.copyStreamToStream();
        } finally {
            if (readStream != null) {
                readStream.close();
            }
            // Returned in finally so that a copy which throws still gives the copier back to the
            // pool.
            FactoryFactory.getDeviceFactory().returnCopierToPool(copier);
        }
    }

    public static void copyFromAgentToDisk(
            URI destinationFile,
            InputStream inputStream) throws CommonException, IOException, NotInPoolException {

        File destFile = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(destinationFile);
        OutputStream writeStream = destFile.getWriteStream();

        StreamCopier copier = FactoryFactory.getDeviceFactory().getStreamCopier(inputStream, writeStream);
        try {
            copier.copyStreamToStream();
        } finally {
            if (writeStream != null) {
                writeStream.close();
            }
            FactoryFactory.getDeviceFactory().returnCopierToPool(copier);
        }
    }
}

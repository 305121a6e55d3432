package tcdc.common.beans.device;

import java.util.Calendar;

import tcdc.common.beans.device.attributes.AbstractAttributesImpl;
import tcdc.common.beans.device.attributes.LinkInfo;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOpException;
import tcdc.common.exception.MethodNotImplementedException;

/**
 * The attributes of an entry as a device read them; a setter writes through to the device
 * first, for the capabilities the device can write.
 */
abstract class EntryAttributes extends AbstractAttributesImpl {

    protected long readCapabilities;
    protected long writeCapabilities;
    protected LinkInfo linkInfo = new LinkInfo(false, null);
    protected Calendar creationDate, lastModifiedDate, lastAccessDate;
    protected int ownerID, groupID;
    protected boolean readable, writable, executable, hidden, system, archive, compressed;

    /**
     * Writes one attribute to the device.
     *
     * @param capability the attribute's constant from Attributes
     */
    protected abstract void write(long capability, Object value) throws CommonException;

    private void set(long capability, Object value) throws CommonException {
        if ((writeCapabilities & capability) == 0) {
            throw new MethodNotImplementedException("The device cannot set attribute " + capability);
        }
        write(capability, value);
    }

    static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public long getSupportedReadCapabilities() {
        return readCapabilities;
    }

    public long getSupportedWriteCapabilities() {
        return writeCapabilities;
    }

    public boolean supportsLinkCreation() {
        return (writeCapabilities & LINK_CREATION) != 0;
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    public void createOrReplaceLinkDestination(String linkDestination) throws FileOpException {
        throw new FileOpException("Links cannot be made on this device");
    }

    public Calendar getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Calendar date) throws CommonException {
        set(CREATION_DATE, date);
        creationDate = date;
    }

    public Calendar getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Calendar date) throws CommonException {
        set(LAST_MODIFIED_DATE, date);
        lastModifiedDate = date;
    }

    public Calendar getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(Calendar date) throws CommonException {
        set(LAST_ACCESS_DATE, date);
        lastAccessDate = date;
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int id) throws CommonException {
        set(OWNER_ID, new Integer(id));
        ownerID = id;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int id) throws CommonException {
        set(GROUP_ID, new Integer(id));
        groupID = id;
    }

    public boolean getIsReadable() {
        return readable;
    }

    public void setIsReadable(boolean flag) throws CommonException {
        set(IS_READABLE, Boolean.valueOf(flag));
        readable = flag;
    }

    public boolean getIsWritable() {
        return writable;
    }

    public void setIsWritable(boolean flag) throws CommonException {
        set(IS_WRITABLE, Boolean.valueOf(flag));
        writable = flag;
    }

    public boolean getIsExecutable() {
        return executable;
    }

    public void setIsExecutable(boolean flag) throws CommonException {
        set(IS_EXECUTABLE, Boolean.valueOf(flag));
        executable = flag;
    }

    public boolean getIsHidden() {
        return hidden;
    }

    public void setIsHidden(boolean flag) throws CommonException {
        set(IS_HIDDEN, Boolean.valueOf(flag));
        hidden = flag;
    }

    public boolean getIsSystem() {
        return system;
    }

    public void setIsSystem(boolean flag) throws CommonException {
        set(IS_SYSTEM, Boolean.valueOf(flag));
        system = flag;
    }

    public boolean getIsArchiveFlagSet() {
        return archive;
    }

    public void setIsArchiveFlagSet(boolean flag) throws CommonException {
        set(IS_ARCHIVE_FLAG_SET, Boolean.valueOf(flag));
        archive = flag;
    }

    public boolean getIsCompressed() {
        return compressed;
    }

    public void setIsCompressed(boolean flag) throws CommonException {
        set(IS_COMPRESSED, Boolean.valueOf(flag));
        compressed = flag;
    }
}

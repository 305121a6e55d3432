/*
 * Holds the attribute values a device read for one entry, together with two bit masks of
 * Attributes constants telling which of them the device can read and which it can write. A
 * subclass constructor fills the masks and fields, and its write() sends one attribute to the
 * device. Every setter goes through set(): it refuses a capability missing from the write mask,
 * writes through to the device, and only then stores the value, so the getters return cached
 * values and never read the device again.
 */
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

    /**
     * Both masks are ORs of Attributes constants; getSupportedReadCapabilities and
     * getSupportedWriteCapabilities hand them out unchanged.
     */
    protected long readCapabilities;
    protected long writeCapabilities;
    /**
     * Stays "not a link" unless a subclass finds one.
     */
    protected LinkInfo linkInfo = new LinkInfo(false, null);
    /**
     * Left null when the device does not supply the date.
     */
    protected Calendar creationDate, lastModifiedDate, lastAccessDate;
    protected int ownerID, groupID;
    protected boolean readable, writable, executable, hidden, system, archive, compressed;

    /**
     * Writes one attribute to the device.
     *
     * @param capability the attribute's constant from Attributes
     */
    protected abstract void write(long capability, Object value) throws CommonException;

    /**
     * Writes one attribute where the device can, and returns the value for the setter to keep.
     */
    private <T> T set(long capability, T value) throws CommonException {
        // With writeCapabilities = LAST_MODIFIED_DATE, setCreationDate ANDs to zero and throws
        // here, and the device is never asked.
        if ((writeCapabilities & capability) == 0) {
            throw new MethodNotImplementedException("The device cannot set attribute " + capability);
        }
        // When write throws, set does not return, so the setter's assignment is skipped and the
        // cached value keeps its old state.
        write(capability, value);
        return value;
    }

    /**
     * A Calendar in the default time zone and locale, set to the given epoch milliseconds.
     */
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

    /**
     * Derived from the write mask, so a subclass enables it by adding LINK_CREATION there.
     */
    public boolean supportsLinkCreation() {
        return (writeCapabilities & LINK_CREATION) != 0;
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    /**
     * Throws for every entry, whatever supportsLinkCreation reports.
     */
    public void createOrReplaceLinkDestination(String linkDestination) throws FileOpException {
        throw new FileOpException("Links cannot be made on this device");
    }

    public Calendar getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Calendar date) throws CommonException {
        creationDate = set(CREATION_DATE, date);
    }

    public Calendar getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Calendar date) throws CommonException {
        lastModifiedDate = set(LAST_MODIFIED_DATE, date);
    }

    public Calendar getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(Calendar date) throws CommonException {
        lastAccessDate = set(LAST_ACCESS_DATE, date);
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int id) throws CommonException {
        // The int is boxed to an Integer to pass as write's value, then unboxed for the field.
        ownerID = set(OWNER_ID, id);
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int id) throws CommonException {
        groupID = set(GROUP_ID, id);
    }

    public boolean getIsReadable() {
        return readable;
    }

    public void setIsReadable(boolean flag) throws CommonException {
        readable = set(IS_READABLE, flag);
    }

    public boolean getIsWritable() {
        return writable;
    }

    public void setIsWritable(boolean flag) throws CommonException {
        writable = set(IS_WRITABLE, flag);
    }

    public boolean getIsExecutable() {
        return executable;
    }

    public void setIsExecutable(boolean flag) throws CommonException {
        executable = set(IS_EXECUTABLE, flag);
    }

    public boolean getIsHidden() {
        return hidden;
    }

    public void setIsHidden(boolean flag) throws CommonException {
        hidden = set(IS_HIDDEN, flag);
    }

    public boolean getIsSystem() {
        return system;
    }

    public void setIsSystem(boolean flag) throws CommonException {
        system = set(IS_SYSTEM, flag);
    }

    public boolean getIsArchiveFlagSet() {
        return archive;
    }

    public void setIsArchiveFlagSet(boolean flag) throws CommonException {
        archive = set(IS_ARCHIVE_FLAG_SET, flag);
    }

    public boolean getIsCompressed() {
        return compressed;
    }

    public void setIsCompressed(boolean flag) throws CommonException {
        compressed = set(IS_COMPRESSED, flag);
    }
}

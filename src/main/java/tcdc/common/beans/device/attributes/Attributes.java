package tcdc.common.beans.device.attributes;

import java.util.Calendar;

import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOpException;

/**
 * The attributes of a file or directory. Which ones a device can read and write is told by the
 * capability bitmasks, made of the constants below (bits 5 to 7 are unused).
 */
public interface Attributes {

    long CREATION_DATE = 1;
    long LAST_MODIFIED_DATE = 1 << 1;
    long LAST_ACCESS_DATE = 1 << 2;
    long OWNER_ID = 1 << 3;
    long GROUP_ID = 1 << 4;
    long IS_READABLE = 1 << 8;
    long IS_WRITABLE = 1 << 9;
    long IS_EXECUTABLE = 1 << 10;
    long IS_HIDDEN = 1 << 11;
    long IS_SYSTEM = 1 << 12;
    long IS_ARCHIVE_FLAG_SET = 1 << 13;
    long LINK_INFO = 1 << 14;
    long LINK_CREATION = 1 << 15;
    long IS_COMPRESSED = 1 << 16;

    long getSupportedReadCapabilities();

    long getSupportedWriteCapabilities();

    boolean supportsLinkCreation() throws CommonException;

    LinkInfo getLinkInfo();

    /**
     * Makes the entry a symbolic link to the given destination, replacing what was there.
     */
    void createOrReplaceLinkDestination(String linkDestination) throws FileOpException;

    /**
     * Copies every attribute the other can read and this can write.
     */
    void setTo(Attributes other) throws CommonException;

    /**
     * Compares the attributes that both can read and this can write; dates to the second.
     */
    ComparisonResult areAttributesSemanticallyEqual(Attributes other);

    Calendar getCreationDate();

    void setCreationDate(Calendar date) throws CommonException;

    Calendar getLastModifiedDate();

    void setLastModifiedDate(Calendar date) throws CommonException;

    Calendar getLastAccessDate();

    void setLastAccessDate(Calendar date) throws CommonException;

    int getOwnerID();

    void setOwnerID(int id) throws CommonException;

    int getGroupID();

    void setGroupID(int id) throws CommonException;

    boolean getIsReadable();

    void setIsReadable(boolean readable) throws CommonException;

    boolean getIsWritable();

    void setIsWritable(boolean writable) throws CommonException;

    boolean getIsExecutable();

    void setIsExecutable(boolean executable) throws CommonException;

    boolean getIsHidden();

    void setIsHidden(boolean hidden) throws CommonException;

    boolean getIsSystem();

    void setIsSystem(boolean system) throws CommonException;

    boolean getIsCompressed();

    void setIsCompressed(boolean compressed) throws CommonException;

    boolean getIsArchiveFlagSet();

    void setIsArchiveFlagSet(boolean archiveFlagSet) throws CommonException;
}

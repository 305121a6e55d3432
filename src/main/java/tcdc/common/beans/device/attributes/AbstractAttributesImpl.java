/*
 * Implements the bulk operations of Attributes through the per-attribute getters and setters a
 * subclass provides, so a subclass only supplies those accessors, its capability masks and its
 * link information. Copying and comparing both pick attributes by ANDing capability masks. Both
 * then visit the same twelve attributes in the same order: the dates, then owner and group, then
 * the flags. The link bits LINK_INFO and LINK_CREATION are never copied or compared here; link
 * information only takes part in equals and hashCode.
 */
package tcdc.common.beans.device.attributes;

import java.util.Calendar;

import tcdc.common.exception.CommonException;

/**
 * Copying and comparing of attributes, on top of the getters and setters of a concrete set.
 */
public abstract class AbstractAttributesImpl implements Attributes {

    /**
     * Copies every attribute that the other can read and this can write.
     */
    public void setTo(Attributes other) throws CommonException {
        // Only bits set in both masks are copied; e.g. if this writes CREATION_DATE|OWNER_ID (0x9)
        // and the other reads OWNER_ID|IS_HIDDEN (0x808), caps is 0x8 and only the owner is
        // copied.
        long caps = getSupportedWriteCapabilities() & other.getSupportedReadCapabilities();
        if ((caps & CREATION_DATE) != 0) {
            // A setter that throws ends the copy at that point, and the attributes set before it
            // stay changed.
            setCreationDate(other.getCreationDate());
        }
        if ((caps & LAST_MODIFIED_DATE) != 0) {
            setLastModifiedDate(other.getLastModifiedDate());
        }
        if ((caps & LAST_ACCESS_DATE) != 0) {
            setLastAccessDate(other.getLastAccessDate());
        }
        if ((caps & OWNER_ID) != 0) {
            setOwnerID(other.getOwnerID());
        }
        if ((caps & GROUP_ID) != 0) {
            setGroupID(other.getGroupID());
        }
        if ((caps & IS_READABLE) != 0) {
            setIsReadable(other.getIsReadable());
        }
        if ((caps & IS_WRITABLE) != 0) {
            setIsWritable(other.getIsWritable());
        }
        if ((caps & IS_EXECUTABLE) != 0) {
            setIsExecutable(other.getIsExecutable());
        }
        if ((caps & IS_HIDDEN) != 0) {
            setIsHidden(other.getIsHidden());
        }
        if ((caps & IS_SYSTEM) != 0) {
            setIsSystem(other.getIsSystem());
        }
        if ((caps & IS_ARCHIVE_FLAG_SET) != 0) {
            setIsArchiveFlagSet(other.getIsArchiveFlagSet());
        }
        if ((caps & IS_COMPRESSED) != 0) {
            setIsCompressed(other.getIsCompressed());
        }
    }

    /**
     * Compares the attributes both can read and this can write (those a copy could carry over);
     * dates to the second.
     */
    public ComparisonResult areAttributesSemanticallyEqual(Attributes other) {
        ComparisonResult result = new ComparisonResult();
        // This side must also be readable, since its own values are fetched below; a bit missing
        // from any of the three masks skips that attribute.
        long caps = getSupportedWriteCapabilities() & getSupportedReadCapabilities()
                & other.getSupportedReadCapabilities();
        compareDates(result, caps, CREATION_DATE, "creation date", getCreationDate(), other.getCreationDate());
        compareDates(result, caps, LAST_MODIFIED_DATE, "last modified date", getLastModifiedDate(),
                other.getLastModifiedDate());
        compareDates(result, caps, LAST_ACCESS_DATE, "last access date", getLastAccessDate(), other.getLastAccessDate());
        compare(result, caps, OWNER_ID, "owner", getOwnerID(), other.getOwnerID());
        compare(result, caps, GROUP_ID, "group", getGroupID(), other.getGroupID());
        compare(result, caps, IS_READABLE, "readable", getIsReadable(), other.getIsReadable());
        compare(result, caps, IS_WRITABLE, "writable", getIsWritable(), other.getIsWritable());
        compare(result, caps, IS_EXECUTABLE, "executable", getIsExecutable(), other.getIsExecutable());
        compare(result, caps, IS_HIDDEN, "hidden", getIsHidden(), other.getIsHidden());
        compare(result, caps, IS_SYSTEM, "system", getIsSystem(), other.getIsSystem());
        compare(result, caps, IS_ARCHIVE_FLAG_SET, "archive", getIsArchiveFlagSet(), other.getIsArchiveFlagSet());
        compare(result, caps, IS_COMPRESSED, "compressed", getIsCompressed(), other.getIsCompressed());
        return result;
    }

    private static void compare(ComparisonResult result, long caps, long cap, String name, Object mine, Object theirs) {
        // Null-aware equality on boxed values: two nulls match, a single null does not; the int
        // and boolean getters arrive autoboxed, so Integer and Boolean equals decide.
        if ((caps & cap) != 0 && !(mine == null ? theirs == null : mine.equals(theirs))) {
            // The other object's value is reported as the expected one, e.g. "owner is 1000 but
            // should be 0".
            result.addReason(name + " is " + mine + " but should be " + theirs);
        }
    }

    private static void compareDates(ComparisonResult result, long caps, long cap, String name, Calendar mine,
                                     Calendar theirs) {
        // Integer division drops the milliseconds, so 1500 ms and 1999 ms both become second 1 and
        // compare equal, while 999 ms and 1000 ms differ.
        compare(result, caps, cap, name, mine == null ? null : new Long(mine.getTimeInMillis() / 1000),
                theirs == null ? null : new Long(theirs.getTimeInMillis() / 1000));
    }

    /**
     * Equal when of the same class with the same link information; subclasses compare their own
     * fields on top.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing runtime classes rather than using instanceof keeps equals symmetric between a
        // class and its subclasses.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        LinkInfo mine = getLinkInfo();
        LinkInfo theirs = ((Attributes) o).getLinkInfo();
        return mine == null ? theirs == null : mine.equals(theirs);
    }

    public int hashCode() {
        // Hashes only the link information, which equals always compares, so equal objects get
        // equal hashes.
        return getLinkInfo() != null ? getLinkInfo().hashCode() : 0;
    }
}

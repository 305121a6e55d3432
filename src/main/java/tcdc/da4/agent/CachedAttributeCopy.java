/*
 * Snapshot of a file's Attributes held in plain fields so it can be serialized and sent elsewhere.
 * The constructor records the source's read capabilities and link info, then hands the source to
 * the inherited setTo for the rest. Getters and setters just read and write those fields; link
 * creation reports false and link replacement does nothing. equals and hashCode use the same
 * fields, so equal copies hash alike.
 */
package tcdc.da4.agent;

import java.io.Serializable;
import java.util.Calendar;

import tcdc.common.beans.device.attributes.AbstractAttributesImpl;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.beans.device.attributes.LinkInfo;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOpException;
import tcdc.common.exception.MethodNotImplementedException;

/**
 * A fully functional, serializable copy of Attributes, acting as a cache of the attributes
 * read from the file system so that they can be sent across the wire.
 * <p> The link destination is not stored here; creating or replacing it is not supported.
 */
public class CachedAttributeCopy extends AbstractAttributesImpl implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Set once from the source and never changed afterwards; it takes no part in equals or
     * hashCode.
     */
    private LinkInfo linkinfo;

    /**
     * The read capabilities supported by the attributes this copy was made from.
     */
    private long supportedReadCapabilities;

    /**
     * Stored as the Calendar references given, with no copy made here, so later changes to a
     * passed Calendar show through in this snapshot.
     */
    private Calendar creationDate, lastAccessDate, lastModifiedDate;
    private int groupID, ownerID;
    private boolean isExecutable, isWritable, isReadable, isHidden, isSystem, isCompressed, isArchiveFlagSet;

    /**
     * Captures the two values this class has no setters for, then leaves the remaining fields to
     * setTo.
     */
    public CachedAttributeCopy( Attributes other ) throws CommonException {
        supportedReadCapabilities = other.getSupportedReadCapabilities();
        linkinfo = other.getLinkInfo();
        setTo( other );
    }

    public boolean supportsLinkCreation() throws CommonException {
        return false;
    }

    public LinkInfo getLinkInfo() {
        return linkinfo;
    }

    public void createOrReplaceLinkDestination( String linkDestination ) throws FileOpException {
        // Not supported for a cached copy
    }

    public long getSupportedWriteCapabilities() {
        // Fixed value whatever the source's write capabilities were, unlike the read side, which
        // is copied from the source.
        return 81695;
    }

    public long getSupportedReadCapabilities() {
        return supportedReadCapabilities;
    }

    /**
     * Accepts any Calendar, null included; nothing here throws the declared exception.
     */
    public void setCreationDate( Calendar date ) throws MethodNotImplementedException {
        creationDate = date;
    }

    public void setLastModifiedDate( Calendar date ) {
        lastModifiedDate = date;
    }

    public void setLastAccessDate( Calendar date ) {
        lastAccessDate = date;
    }

    public Calendar getCreationDate() {
        return creationDate;
    }

    public Calendar getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Calendar getLastAccessDate() {
        return lastAccessDate;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID( int id ) {
        groupID = id;
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID( int id ) {
        ownerID = id;
    }

    public void setIsExecutable( boolean executable ) {
        isExecutable = executable;
    }

    public void setIsWritable( boolean writable ) {
        isWritable = writable;
    }

    public void setIsReadable( boolean readable ) {
        isReadable = readable;
    }

    public void setIsHidden( boolean hidden ) {
        isHidden = hidden;
    }

    public void setIsSystem( boolean system ) {
        isSystem = system;
    }

    public void setIsCompressed( boolean compressed ) {
        isCompressed = compressed;
    }

    public void setIsArchiveFlagSet( boolean archiveFlagSet ) {
        isArchiveFlagSet = archiveFlagSet;
    }

    public boolean getIsArchiveFlagSet() {
        return isArchiveFlagSet;
    }

    public boolean getIsCompressed() {
        return isCompressed;
    }

    public boolean getIsSystem() {
        return isSystem;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public boolean getIsExecutable() {
        return isExecutable;
    }

    public boolean getIsWritable() {
        return isWritable;
    }

    public boolean getIsReadable() {
        return isReadable;
    }

    /**
     * Requires the other object to be a CachedAttributeCopy and the inherited equality to hold,
     * then compares every field of this class except linkinfo, stopping at the first difference.
     */
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }

        if ( ! ( o instanceof CachedAttributeCopy ) ) {
            return false;
        }

        if ( !super.equals( o ) ) {
            return false;
        }

        final CachedAttributeCopy cachedAttributeCopy = ( CachedAttributeCopy ) o;

        if ( groupID != cachedAttributeCopy.groupID ) {
            return false;
        }
        if ( isArchiveFlagSet != cachedAttributeCopy.isArchiveFlagSet ) {
            return false;
        }
        if ( isCompressed != cachedAttributeCopy.isCompressed ) {
            return false;
        }
        if ( isExecutable != cachedAttributeCopy.isExecutable ) {
            return false;
        }
        if ( isHidden != cachedAttributeCopy.isHidden ) {
            return false;
        }
        if ( isReadable != cachedAttributeCopy.isReadable ) {
            return false;
        }
        if ( isSystem != cachedAttributeCopy.isSystem ) {
            return false;
        }
        if ( isWritable != cachedAttributeCopy.isWritable ) {
            return false;
        }
        if ( ownerID != cachedAttributeCopy.ownerID ) {
            return false;
        }
        if ( supportedReadCapabilities != cachedAttributeCopy.supportedReadCapabilities ) {
            return false;
        }
        // Null-safe: two nulls count as equal, otherwise Calendar.equals decides, which compares
        // time zone and calendar settings as well as the instant.
        if ( creationDate != null ? !creationDate.equals( cachedAttributeCopy.creationDate ) : cachedAttributeCopy.creationDate != null ) {
            return false;
        }
        if ( lastAccessDate != null ? !lastAccessDate.equals( cachedAttributeCopy.lastAccessDate ) : cachedAttributeCopy.lastAccessDate != null ) {
            return false;
        }
        if ( lastModifiedDate != null ? !lastModifiedDate.equals( cachedAttributeCopy.lastModifiedDate ) : cachedAttributeCopy.lastModifiedDate != null ) {
            return false;
        }

        return true;
    }

    /**
     * Folds the long capability mask into an int by XOR-ing its high and low 32 bits, then mixes
     * in each field with multiplier 29; null dates and false flags add 0. Example: capabilities 5
     * with every other field zero, null or false gives 5, then 145 after the creation date step,
     * and after all twelve steps 5 times 29 to the twelfth, wrapped to int. Dates and flags use
     * the same fields as equals, keeping the two consistent.
     */
    public int hashCode() {
        int result;
        result = ( int ) ( supportedReadCapabilities ^ ( supportedReadCapabilities >>> 32 ) );
        result = 29 * result + ( creationDate != null ? creationDate.hashCode() : 0 );
        result = 29 * result + ( lastAccessDate != null ? lastAccessDate.hashCode() : 0 );
        result = 29 * result + ( lastModifiedDate != null ? lastModifiedDate.hashCode() : 0 );
        result = 29 * result + groupID;
        result = 29 * result + ownerID;
        result = 29 * result + ( isExecutable ? 1 : 0 );
        result = 29 * result + ( isWritable ? 1 : 0 );
        result = 29 * result + ( isReadable ? 1 : 0 );
        result = 29 * result + ( isHidden ? 1 : 0 );
        result = 29 * result + ( isSystem ? 1 : 0 );
        result = 29 * result + ( isCompressed ? 1 : 0 );
        result = 29 * result + ( isArchiveFlagSet ? 1 : 0 );
        return result;
    }
}

package tcdc.common.beans.device;

/**
 * Chooses entries of a directory listing.
 */
public interface EntryFilter {

    boolean accept(Entry entry);
}

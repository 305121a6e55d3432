package tcdc.common.beans.device.attributes;

import java.io.Serializable;

/**
 * Whether an entry is a symbolic link, and where it points.
 */
public class LinkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean link;
    private final String destination;

    public LinkInfo(boolean link, String destination) {
        this.link = link;
        this.destination = destination;
    }

    public boolean isLink() {
        return link;
    }

    /**
     * The link's target as stored in the link (may be relative); null for no link.
     */
    public String linkDestination() {
        return destination;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LinkInfo)) {
            return false;
        }
        LinkInfo other = (LinkInfo) o;
        return link == other.link
                && (destination == null ? other.destination == null : destination.equals(other.destination));
    }

    public int hashCode() {
        return (link ? 1 : 0) + 29 * (destination != null ? destination.hashCode() : 0);
    }

    public String toString() {
        return link ? "link to " + destination : "not a link";
    }
}

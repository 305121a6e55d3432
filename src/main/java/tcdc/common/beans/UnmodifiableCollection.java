/*
 * Copies the given collection once, at construction, into a private ArrayList, so later changes to
 * the source don't show through. Reads go to that copy: size, iteration, and the contains, toArray
 * and similar methods that AbstractCollection builds on them. Every mutator, including the
 * iterator's remove, throws.
 */
package tcdc.common.beans;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only snapshot of a collection; every change throws UnsupportedOperationException.
 * It is Serializable, so it can be returned over RMI.
 */
public class UnmodifiableCollection<E> extends AbstractCollection<E> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<E> elements;

    public UnmodifiableCollection(Collection<? extends E> source) {
        // Only the references are copied, so a mutable element changed elsewhere still looks
        // changed here. A null source throws NullPointerException.
        elements = new ArrayList<E>(source);
    }

    public Iterator<E> iterator() {
        final Iterator<E> delegate = elements.iterator();
        // The list's iterator is wrapped instead of being returned as is, because ArrayList's own
        // iterator would allow remove().
        return new Iterator<E>() {
            public boolean hasNext() {
                return delegate.hasNext();
            }

            public E next() {
                return delegate.next();
            }

            public void remove() {
                throw new UnsupportedOperationException("The collection cannot be modified");
            }
        };
    }

    public int size() {
        return elements.size();
    }

    public boolean add(E element) {
        throw new UnsupportedOperationException("The collection cannot be modified");
    }

    public boolean addAll(Collection<? extends E> more) {
        throw new UnsupportedOperationException("The collection cannot be modified");
    }

    public boolean remove(Object element) {
        throw new UnsupportedOperationException("The collection cannot be modified");
    }

    public boolean removeAll(Collection<?> others) {
        throw new UnsupportedOperationException("The collection cannot be modified");
    }

    public boolean retainAll(Collection<?> others) {
        throw new UnsupportedOperationException("The collection cannot be modified");
    }

    public void clear() {
        throw new UnsupportedOperationException("The collection cannot be modified");
    }
}

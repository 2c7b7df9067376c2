/* Stand-in for the androidx collection iterator over the live-delegate set. */
package u;

import java.util.Collection;
import java.util.Iterator;

public final class a_2 implements Iterator<Object> {
    private final Iterator<?> it;

    public a_2(Collection<?> collection) {
        this.it = collection.iterator();
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public Object next() {
        return it.next();
    }
}

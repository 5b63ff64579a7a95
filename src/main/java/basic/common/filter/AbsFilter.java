/*
 * Serializable list filter: subclasses decide each element in needRemove, and doFilter removes
 * matches in place through the iterator, so the list must support removal; a null list is ignored.
 */
package basic.common.filter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 列表过滤器：doFilter 就地移除 needRemove 为 true 的元素
 */
public abstract class AbsFilter<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract boolean needRemove(T data);

    public void doFilter(List<T> list) {
        if (list == null) {
            return;
        }
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (needRemove(it.next())) {
                it.remove();
            }
        }
    }
}

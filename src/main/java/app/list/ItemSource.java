/*
 * Read-only access to items of type T by position, plus the item count.
 */
package app.list;

public interface ItemSource<T> {

    T getItem(int position);

    int getItemsCount();
}

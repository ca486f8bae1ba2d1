package com.taltavik.engine;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 *
 *         Wrapper class around a LinkedList.
 */
public class ListWrapper<T> {

    /**
     * Backed by a LinkedList, so get and insert walk the list from one end. Use listIterator for
     * ordered traversal.
     */
    private LinkedList<T> items = new LinkedList<T>();

    /**
     * returns element at an index
     * @param i index
     * @return element
     */
    public T get(int i)
    {
        // Throws IndexOutOfBoundsException when i is negative or not less than size().
        return  items.get(i);
    }

    /**
     * clears the list
     */
    public void clear() {
        items.clear();
    }

    /**
     * inserts an object at an index
     * @param index insert index
     * @param obj object
     */
    public void insert(int index, T obj)
    {
        items.add(index,obj);
    }

    /**
     * adds a object to list
     * @param obj
     */
    public void add(T obj) {
        items.add(obj);
    }

    /**
     * return size of list
     * @return size
     */
    public int size() {
        return items.size();
    }

    /**
     * removes object from list
     * @param obj
     */
    public void remove(T obj) {
        // Removes only the first element equal to obj. Does nothing if there is none.
        items.remove(obj);
    }

    /**
     * list Iterator
     * @return listIterator
     */
    public ListIterator<T> listIterator() {
        return items.listIterator();
    }

    /**
     * boolean for check object exists in list
     * @param obj
     * @return true/false
     */
    public boolean contains(T obj) {
        return items.contains(obj);
    }

    /**
     * items in list as String
     * @return list items as string
     */
    @Override
    public String toString() {
        return items.toString();
    }
}

package com.rentarel.chatview.util;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue that holds at most CAPACITY items.
 */
public class ReactionQueue<T> {
    private static final int CAPACITY = 10;

    private final ArrayDeque<T> items = new ArrayDeque<>(CAPACITY);

    public void enqueue(T item) {
        if (isFull()) {
            throw new IllegalStateException("The reaction queue is full");
        }
        items.addLast(item);
    }

    /**
     * Returns the oldest item, or null when the queue is empty.
     */
    public T dequeue() {
        return items.pollFirst();
    }

    public boolean isFull() {
        return items.size() >= CAPACITY;
    }
}

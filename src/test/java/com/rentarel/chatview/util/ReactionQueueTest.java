/*
 * Checks the queue's ten-item limit and its first-in first-out order: ten enqueues fill it, one
 * dequeue frees room, the rest come back in order, and an empty queue yields null.
 */
package com.rentarel.chatview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReactionQueueTest {
    @Test
    public void fillsUpToItsCapacityAndEmptiesOldestFirst() {
        ReactionQueue<Integer> queue = new ReactionQueue<>();
        for (int i = 0; i < 10; i++) {
            assertFalse(queue.isFull());
            queue.enqueue(i);
        }
        assertTrue(queue.isFull());
        assertEquals(Integer.valueOf(0), queue.dequeue());
        assertFalse(queue.isFull());
        for (int i = 1; i < 10; i++) {
            assertEquals(Integer.valueOf(i), queue.dequeue());
        }
        assertNull(queue.dequeue());
    }
}

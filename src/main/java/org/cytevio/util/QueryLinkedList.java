/*
 * Queues queries in order through each query's own next field, so a query can sit in only one such
 * list at a time.
 */
package org.cytevio.util;

import org.cytevio.internal.NzQuery;

/**
 * First-in first-out list of queries, threaded through NzQuery.next.
 */
public class QueryLinkedList {

	private NzQuery head;
	private NzQuery tail;
	private int size;

	public void append(NzQuery query) {
		// Cleared so that a query that still links to others does not bring them along.
		query.next = null;
		if (tail == null) {
			head = query;
		} else {
			tail.next = query;
		}
		tail = query;
		size++;
	}

	/**
	 * Takes the head off the list; null when it is empty.
	 */
	public NzQuery next() {
		NzQuery query = head;
		if (query != null) {
			head = query.next;
			query.next = null;
			if (head == null) {
				tail = null;
			}
			size--;
		}
		return query;
	}

	public void clear() {
		head = null;
		tail = null;
		size = 0;
	}

	public int size() {
		return size;
	}
}

package com.miui.wallpaper.net;

import java.util.LinkedList;

/**
 * Provides APIs to maintain a queue of messages.<br/>
 */
public class MessageQueue {

	private LinkedList items;

	/**
	 * Constructor.<br/>
	 */
	public MessageQueue() {
		this.items = new LinkedList();
	}

	/**
	 * Check if the queue is empty.<br/>
	 *
	 * @return true, if successful
	 */
	public synchronized boolean isEmpty() {
		return (this.items.size() == 0);
	}

	/**
	 * Clears the queue.<br/>
	 */
	public synchronized void clear() {
		this.items.clear();
	}

	/**
	 * Appends the specified message to the queue.<br/>
	 *
	 * @param msg the message to append
	 */
	public synchronized void add(Object msg) {
		this.items.addLast(msg);
		this.notify();
	}

	/**
	 * Removes the head from queue. If no items in queue. It will block and
	 * wait for msgs.<br/>
	 *
	 * @param duration ignored; the call waits until a message arrives
	 * @return the head message of the queue
	 * @throws InterruptedException Exception
	 */
	public synchronized Object take(long duration) throws InterruptedException {
		while (this.items.size() <= 0) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				throw e;
			}
		}

		return this.items.removeFirst();
	}
}

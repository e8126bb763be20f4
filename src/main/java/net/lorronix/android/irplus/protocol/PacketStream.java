/*
 * One end of a multiplexed stream over a shared PacketConnection, identified by a local id and a
 * remote channel given later through setChannel. enqueue queues incoming payloads and wakes
 * threads waiting on the queue; markClosed sets the flag and wakes waiters on both the stream and
 * the queue. close and sendOkay write packets carrying localId and channel straight to the
 * connection's output.
 */
package net.lorronix.android.irplus.protocol;

import java.io.Closeable;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class PacketStream implements Closeable {
	/**
	 * Volatile so isClosed() sees the flag without taking a lock.
	 */
	private volatile boolean closed;
	boolean opened;
	private int channel;
	private PacketConnection connection;
	private int localId;
	private Queue<byte[]> pending;
	private AtomicBoolean flushRequested;
	
	public PacketStream(PacketConnection connection, int localId) {
		this.connection = connection;
		this.localId = localId;
		this.pending = new ConcurrentLinkedQueue<byte[]>();
		this.flushRequested = new AtomicBoolean(false);
		this.closed = false;
	}
	
	@Override
	public void close() throws IOException {
		// The locked check makes only the first call send a close packet.
		synchronized(this) {
			if (closed) return;
			markClosed();	
		}
		byte[] data = PacketBuilder.closePacket(localId, channel);
		connection.output.write(data);
		connection.output.flush();
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	void enqueue(byte[] data) {
		synchronized(pending) {
			pending.add(data);
			pending.notifyAll();
		}
	}
	
	void markClosed() {
		closed = true;
		synchronized(this) {
			notifyAll();
		}
		synchronized(pending) {
			pending.notifyAll();
		}
	}
	
	void requestFlush() {
		flushRequested.set(true);
	}
	
	void sendOkay() throws IOException {
		byte[] data = PacketBuilder.okayPacket(localId, channel);
		connection.output.write(data);
		connection.output.flush();
	}
	
	/**
	 * Until this is called the channel is 0, and that is what close and okay packets carry.
	 */
	void setChannel(int channel) {
		this.channel = channel;
	}
	
	
}

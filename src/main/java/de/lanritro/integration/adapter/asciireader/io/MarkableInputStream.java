package de.lanritro.integration.adapter.asciireader.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream so bytes read after mark() can be replayed after reset(). Only one mark is
 * active; a new mark replaces the previous one.
 */
public class MarkableInputStream extends InputStream {
	private boolean caching = false;
	private final InputStream decoratedInputStream;
	
	private Buffer buffer = new Buffer(); 
	
	/**
	 * Growable byte store: write appends at wr_pos and read replays from read_pos.
	 */
	private static class Buffer {
		private static final int BUFF_SIZE = 4096;
		
		private byte[] array = new byte[BUFF_SIZE];
		private int size = BUFF_SIZE;
		private int wr_pos=0;
		private int read_pos=0;
		private boolean readFully = false;
		
		public Buffer() {
		}
		
		// Keeps the not yet replayed part of the given buffer.
		public Buffer (Buffer buffer) {
			if (buffer != null) {
				array = new byte[buffer.array.length - buffer.read_pos];
				System.arraycopy(buffer.array, buffer.read_pos, array, 0, buffer.array.length - buffer.read_pos);
				size = buffer.size - buffer.read_pos;
				wr_pos = buffer.wr_pos - buffer.read_pos;
			}
		}
		
		public String toString() {
			char[] ch = new char[array.length];
			for (int i=0; i< array.length && array[i]>0;i++) {
				ch[i] = (char) array[i];
			}
			return "Buffer (size:" + wr_pos + ") [" + new String(ch) + "]"; 
		}
		
		public synchronized void write(byte b) {
			if (wr_pos < size) {
				array[wr_pos++]=b;
			}
			else {
				// A full array grows by BUFF_SIZE; the 4097th byte grows it from 4096 to 8192.
				byte[] tmp = new byte[BUFF_SIZE + array.length];
				System.arraycopy(array, 0, tmp, 0, array.length);
				size = tmp.length;
				array = tmp;
				array[wr_pos++] = b;
			}
		}
		
		public synchronized boolean isReadFully() {
			// Once set, readFully stays true until init(), even if more bytes are written.
			if (readFully) return readFully;
			readFully = read_pos >= wr_pos;
			return readFully;
		}
		
		public synchronized int read() {
			return array[read_pos++] & 0xFF;
		}
		
		public synchronized void init() {
			read_pos = 0;
			readFully = false;
		}
	}
	
	public MarkableInputStream(InputStream decoratedInputStream) {
		this.decoratedInputStream = decoratedInputStream;
	}
	
	public int read() throws IOException {
		int res = 0;

		// Use after close throws IllegalStateException, not IOException.
		if (closed) throw new IllegalStateException("already closed."); 
		
		// Replayed bytes come first. The wrapped stream is read only when the buffer is used up,
		// and its bytes, not its end, are recorded only while caching; a replayed byte is 0 to 255
		// like any other, so 0xFF is not taken for the end of the stream.
		if (buffer.isReadFully()) {
			int b = decoratedInputStream.read();
			if (caching && b >= 0) {
				buffer.write((byte)b);
			}
			res = b; 
		}
		else {
			res = buffer.read();
		}
		return res;
	}

	public void mark() {
		if (closed) throw new IllegalStateException("already closed.");
		
		// Bytes not yet replayed move into the new buffer, so they are still returned before the
		// wrapped stream.
		buffer = new Buffer(buffer);
		caching = true;
	}

	public void reset() throws IOException {
		if (closed) throw new IllegalStateException("already closed.");
		
		// Replay starts over from the mark and recording stops, so replayed bytes are not recorded
		// twice.
		buffer.init();
		caching = false;
	}
	
	private boolean closed= false;
	
	public void close() throws IOException {
		decoratedInputStream.close();
		buffer = null;
		closed = true;
	}
}

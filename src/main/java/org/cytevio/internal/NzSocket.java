/*
 * Carries the byte-level traffic for one server connection over a blocking SocketChannel wrapped
 * in buffered streams. open connects to the datasource's host and port and must run before any
 * send or receive, and writes stay in the output buffer until flush. Integers are written
 * big-endian and read either little-endian (receiveInt with a length) or big-endian (receiveIntR).
 * isDataAvailable polls the channel with a timeout, and resetSocket sends an empty query and
 * drains replies until the server acknowledges it.
 */
package org.cytevio.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import org.cytevio.core.NzConstants;
import org.cytevio.datasource.NzDatasource;

public class NzSocket {

	private Socket socket;
	private SocketChannel channel;
	private InputStream in;
	private BufferedOutputStream out;
	private final NzDatasource datasource;

	public NzSocket(NzDatasource datasource) {
		this.datasource = datasource;
	}

	public void open() throws IOException {
		channel = SocketChannel.open();
		String host = datasource.getHost();
		int port = datasource.getPort();
		channel.connect(new InetSocketAddress(host, port));
		Socket socket = channel.socket();
		socket.setTcpNoDelay(true);
		refreshStreams(socket);
	}

	/**
	 * Replaces both streams and the stored socket but leaves the channel field alone, so
	 * isDataAvailable keeps polling the channel from open.
	 */
	public void refreshStreams(Socket socket) throws IOException {

		int buffSize = datasource.getSocketBufferSize();

		in = new BufferedInputStream(socket.getInputStream(), buffSize);
		out = new BufferedOutputStream(socket.getOutputStream(), buffSize);

		this.socket = socket;
	}

	/**
	 * Writes the low size bytes of i, most significant first: sendInt(258, 4) sends 00 00 01 02.
	 */
	public void sendInt(int i, int size) throws IOException {
		byte[] buf = new byte[size];
		while (size-- > 0) {
			buf[size] = (byte) (i & 0xFF);
			i >>= 8;
		}
		sendBytes(buf);
	}

	/**
	 * Only the low eight bits of the char are written.
	 */
	public void sendChar(char val) throws IOException {
		out.write(val);
	}

	public void sendByte(byte b) throws IOException {
		out.write(b);
	}

	public void sendBytes(byte[] bs) throws IOException {
		out.write(bs);
	}

	public void sendBytes(byte[] bs, int len) throws IOException {
		sendBytes(bs, 0, len);
	}

	/**
	 * Always writes len bytes, padding with zeros when the array holds fewer after off: three
	 * bytes with len 5 send those three and then two zeros.
	 */
	public void sendBytes(byte[] bs, int off, int len) throws IOException {
		out.write(bs, off, (bs.length - off < len) ? (bs.length - off) : len);

		if (bs.length - off < len)
			for (int i = bs.length - off; i < len; i++)
				out.write(0);
	}

	/**
	 * At end of stream read returns -1, which comes back here as the byte -1 rather than as an
	 * exception.
	 */
	public byte receiveByte() throws IOException {
		return (byte) in.read();
	}

	/**
	 * Reads a single byte as 0 to 255, or -1 at end of stream.
	 */
	public int receiveInt() throws IOException {
		return in.read();
	}

	public char receiveChar() throws IOException {
		return (char) receiveByte();
	}

	/**
	 * Little-endian: the first byte is the lowest, so bytes 01 02 give 513. End of stream throws
	 * IOException.
	 */
	public int receiveInt(int len) throws IOException {
		int n = 0;
		for (int i = 0; i < len; i++) {
			int b = in.read();
			if (b < 0)
				throw new IOException(
						"The action you have attempted has caused the back end to close the connection.");
			n |= b << (8 * i);
		}
		return n;
	}

	/**
	 * Big-endian: bytes 01 02 give 258.
	 */
	public int receiveIntR(int len) throws IOException {
		int n = 0;
		for (int i = 0; i < len; i++) {
			int b = in.read();
			if (b < 0)
				throw new IOException(
						"The action you have attempted has caused the back end to close the connection.");
			n = b | (n << 8);
		}
		return n;
	}

	public byte[] receiveBytes(int len) throws IOException {
		byte[] bs = new byte[len];
		receiveBytes(bs, 0, len);
		return bs;
	}

	/**
	 * Loops because one read may return fewer bytes than asked. It returns only after exactly len
	 * bytes, or throws at end of stream.
	 */
	public int receiveBytes(byte[] b, int off, int len) throws IOException {

		int s = 0;
		while (s < len) {

			int w = in.read(b, off + s, len - s);
			if (w < 0)
				throw new IOException(
						"The action you have attempted has caused the back end to close the connection.");
			s += w;
		}
		return s;
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		in.close();
		out.close();
		socket.close();
	}

	/**
	 * Waits up to qTimeout milliseconds, where 0 waits without limit, for the channel to become
	 * readable. Bytes already pulled into the buffered input stream are not seen, so it can return
	 * false while data sits in that buffer.
	 */
	public boolean isDataAvailable(long qTimeout) throws IOException {

		Selector readSelector = null;

		try {
			readSelector = Selector.open();
			// Registering with a selector needs non-blocking mode, while the stream reads need
			// blocking mode, which the finally block restores.
			channel.configureBlocking(false);
			SelectionKey tmpKey = channel.register(readSelector,
					SelectionKey.OP_READ);

			int interest = tmpKey.interestOps();
			interest |= SelectionKey.OP_READ;
			tmpKey.interestOps(interest);

			int code = readSelector.select(qTimeout);

			interest = tmpKey.interestOps();
			interest &= ~SelectionKey.OP_READ;
			tmpKey.interestOps(interest);

			if (code == 0)
				return false;
			return true;
		} finally {
			if (readSelector != null) {
				Iterator<SelectionKey> it = (readSelector.selectedKeys())
						.iterator();
				while (it.hasNext()) {
					SelectionKey selKey = it.next();
					it.remove();
					selKey.cancel();
				}

				// Closing the selector deregisters the channel, and that must happen before the
				// channel can be set back to blocking mode.
				readSelector.close();
				channel.configureBlocking(true);
			}
		}
	}

	/**
	 * Sends query number 1 with a single space as its text, then reads each reply header as a type
	 * char, a big-endian command number and a big-endian length. An empty-query reply reads one
	 * more byte and no body, and arms the exit when its number is 1. The next ready-for-query
	 * reply for number 1 then returns. Any other reply has its body of the given length read and
	 * discarded.
	 */
	public void resetSocket() throws IOException {

		char c;

		int cmdnum = 1;
		int cmdleng = 1;
		int command_number;
		boolean clear = false;

		sendChar(NzConstants.SEND_QUERY);
		sendInt(cmdnum, 4);
		sendBytes(" ".getBytes());
		sendChar('\0');
		flush();

		do {

			c = receiveChar();
			command_number = receiveIntR(4);

			cmdleng = receiveIntR(4);
			switch (c) {
			case NzConstants.EMPTY_QUERY_RESPONSE:
				receiveChar();
				if (command_number == cmdnum)
					clear = true;
				continue;

			case NzConstants.READY_FOR_QUERY:
				if (clear && (command_number == cmdnum)) {
					return;
				}
				break;
			}
			receiveBytes(cmdleng);
		} while (true);
	}

	public Socket getSocket() {
		return socket;
	}

}

package net.lorronix.android.irplus.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketBuilder {
	public static byte[] hostHeader;
	static {
		try {
			hostHeader = "host::\u0000".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
	}
	private static int checksum(byte[] data) {
		int result = 0;
		for (byte b : data) {
			int unsignedValue = b;
			if (unsignedValue < 0) {
				unsignedValue += 256;
			}
			result += unsignedValue;
		}
		return result;
	}
	static final class PacketHeader {
		public int type;
		public int arg0;
		public int arg1;
		public int length;
		public int sum;
		public int inverseType;
		public byte[] data;
		public static PacketHeader readPacket(InputStream s) throws IOException {
			PacketHeader result = new PacketHeader();
			
			// the header is:
			// type, arg0, arg1, length, checksum, inverse type
			// with each being encoded as a 32-bit, little endian integer.
			int pos = 0;
			ByteBuffer b = ByteBuffer.allocate(6 * 4).order(ByteOrder.LITTLE_ENDIAN);
			do {
				int r = s.read(b.array(), pos, 6 * 4 - pos);
				if (r < 0) {
					throw new IOException("Stream closed");
				}
				pos += r;
			} while (pos < 6 * 4);
			
			result.type = b.getInt();
			result.arg0 = b.getInt();
			result.arg1 = b.getInt();
			result.length = b.getInt();
			result.sum = b.getInt();
			result.inverseType = b.getInt();
			
			if (result.length < 0) {
				throw new IOException("Invalid packet length");
			}
			
			if (result.length != 0) {
				// read the payload in chunks so that memory grows only with
				// the data actually received
				int chunkSize = Math.min(result.length, 4096);
				ByteArrayOutputStream payload = new ByteArrayOutputStream(chunkSize);
				byte[] chunk = new byte[chunkSize];
				int remaining = result.length;
				do {
					int r = s.read(chunk, 0, Math.min(chunk.length, remaining));
					if (r < 0) {
						throw new IOException("Stream closed");
					}
					
					payload.write(chunk, 0, r);
					remaining -= r;
				} while (remaining > 0);
				result.data = payload.toByteArray();
			}
			
			return result;
		}
	}
	public static boolean isValid(PacketHeader pkt) {
		return pkt.type == ~pkt.inverseType &&
				(pkt.length == 0 ||
				 checksum(pkt.data) == pkt.sum);
	}
	public static byte[] buildPacket(int type, int arg0, int arg1, byte[] data) {
		ByteBuffer b = null;
		if(data != null) {
			b = ByteBuffer.allocate(6 * 4 + data.length);
		} else {
			b = ByteBuffer.allocate(6 * 4);
		}
		b = b.order(ByteOrder.LITTLE_ENDIAN);
		int length = data != null ? data.length : 0;
		int sum = data != null ? checksum(data) : 0;
		b.putInt(type);
		b.putInt(arg0);
		b.putInt(arg1);
		b.putInt(length);
		b.putInt(sum);
		b.putInt(~type);
		if (data != null) {
			b.put(data);
		}
		
		return b.array();
	}
	public static byte[] authPacket(int arg0, byte[] data) {
		return buildPacket(
			'A' | 
			('U' << 8) | 
			('T' << 16) | 
			('H' << 24),
			arg0, 0, data);
	}
	public static byte[] closePacket(int arg0, int arg1) {
		return buildPacket(
			'C' | 
			('L' << 8) | 
			('S' << 16) | 
			('E' << 24),
			arg0, arg1, null);
	}
	public static byte[] openPacket(int arg0, String s) 
											throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes("UTF-8");
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 1);
		buffer.put(bytes);
		buffer.put((byte)0);
		return buildPacket(
			'O' | 
			('P' << 8) | 
			('E' << 16) | 
			('N' << 24),
			arg0, 0, buffer.array());
	}
	public static byte[] okayPacket(int arg0, int arg1) {
		return buildPacket(
				'O' | 
				('K' << 8) | 
				('A' << 16) | 
				('Y' << 24),
				arg0, arg1, null);
	}
	public static byte[] connectPacket() {
		return buildPacket(
				'C' | 
				('N' << 8) | 
				('X' << 16) | 
				('N' << 24),
				1 << 24, 4096, hostHeader);
	}
}

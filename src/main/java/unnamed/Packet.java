/*
 * Frames a typed byte payload with a serial number and timestamp for a data stream, and reads such
 * frames back. The constructor stamps each packet from a shared clock-and-counter. setSerial
 * supplies the serial, and write sends the packet. read rebuilds it, restoring the sender's serial
 * and timestamp. The payload travels chained-XOR encrypted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** 类的概述 : 本类是自定义的数据包 */
/* 数据包概念: 当客户端与服务器进行数据交互时, 通常需要完成一次请求与响应的流程。在这个流程中,
 * 各个请求和响应所收发的数据按照既定的数据格式进行编码和组织,这种格式就是数据包格式。*/
public final class Packet {
	private static int counter = 0;
	private static long nextStamp() {
		try {
			// The clock fills the bits above the low 20 and the counter the low ones, so packets
			// made in the same millisecond still differ; the value is taken before the finally
			// block bumps the counter.
			return System.currentTimeMillis() << 20 | counter;
		} finally {
			// counter++ yields the old value: below 65535 the counter keeps its incremented value,
			// otherwise it wraps, so 65535 becomes 0.
			counter = (counter++) < 65535 ? counter : 0;
		}
	}

	private short type;
	private byte[] payload;
	private long timestamp;// 有符号64位时间戳
	private long serial;// 有符号64位序号
	
	public Packet(short type, byte[] payload) {
		// Capping at 32767 keeps the length positive when cast to short, which the encryption
		// loops compare against.
		if(payload.length > Short.MAX_VALUE) {
			throw new ArrayIndexOutOfBoundsException("数据包长度超过限制,请分包发送");
		}
		this.type = type;
		this.payload = payload;
		timestamp = nextStamp();
	}
	
	public final short getType() {
		return type;
	}
	public final int getPayloadLength() {
		return payload.length;
	}
	public final byte[] getPayload() {
		return payload;
	}
	public final void setSerial(long serial) {
		this.serial = serial;
	}
	public final long getSerial() {
		return serial;
	}
	
	// 数据包的基本读写方法
	/** 数据包的格式 (长度与类型低字节在前):
	 *  offset  0..7    serial
	 *  offset  8..15   timestamp
	 *  offset 16..17   ~length
	 *  offset 18..19   type
	 *  offset 20..     payload (length 字节)
	 *  
	 *  对数据内容进行加密:
	 *  key = (byte)length ^ (byte)(length >>> 8) ^ (byte)type ^ (byte)(type >>> 8);
	 *  cipher_i = data_i ^ key;
	 *  key = cipher_i
	 */
	public static Packet read(DataInputStream input, boolean useEncrypt) throws IOException {
		long serial = input.readLong();//序列号
		long stamp = input.readLong();//时间戳
		
		// 报文的长度
		int length = ~(input.read() + (input.read() << 8)) & 0xFFFF;
		
		// 数据包类型
		short type = (short) (input.read() + (input.read() << 8));
		
		// 数据包正文
		byte buffer[] = new byte[length];
		input.readFully(buffer);
		
		// 数据解密段落
		if (useEncrypt) {
			byte forwardTrackCell = 0;
			short seed_s = (short) length;
			forwardTrackCell = (byte) ((byte) seed_s ^ (byte) (seed_s >>> 8));
			forwardTrackCell ^= (byte) type;
			forwardTrackCell ^= (byte) (type >>> 8);
			short index_s = 0;
			// Each plain byte is its cipher byte XOR the previous cipher byte, the first using the
			// key; length 5 with type 1 gives key 5^0^1^0 = 4.
			while (index_s < seed_s) {
				byte tempC = buffer[index_s];
				buffer[index_s] = (byte) (buffer[index_s] ^ forwardTrackCell);
				forwardTrackCell = tempC;
				index_s++;
			}
		}
		
		Packet packet = new Packet(type, buffer);
		// Replaces the fresh stamp the constructor made with the sender's values.
		packet.timestamp = stamp;
		packet.serial = serial;
		return packet;
	}
	//===============================================================
	public static void write(DataOutputStream output, Packet packet, boolean useEncrypt)
			throws IOException {
		// 数据加密段落, 不论 useEncrypt 均执行
		byte forwardTrackCell = 0;
		short index_s = 0;
		// Encrypts a copy so the packet's own payload stays plain.
		byte[] buffer = new byte[packet.payload.length];
		System.arraycopy(packet.payload, 0, buffer, 0, buffer.length);
		short seed_s = (short) packet.payload.length;
		forwardTrackCell = (byte) ((byte) seed_s ^ (byte) (seed_s >>> 8));
		forwardTrackCell ^= (byte) packet.type;
		forwardTrackCell ^= (byte) (packet.type >>> 8);
		while (index_s < seed_s) {
			buffer[index_s] = (byte) (buffer[index_s] ^ forwardTrackCell);
			// Chains on the cipher byte just produced, the same byte read chains on.
			forwardTrackCell = buffer[index_s];
			index_s++;
		}

		// 打包数据
		short dataLen = (short) (~packet.payload.length); //数据包的长度
		output.writeLong(packet.serial);
		output.writeLong(packet.timestamp);
		// write(int) sends only the low eight bits, giving the low-byte-first order read expects.
		output.write(dataLen);
		output.write(dataLen >>> 8);
		output.write(packet.type);
		output.write(packet.type >>> 8);
		output.write(buffer);
	}
}

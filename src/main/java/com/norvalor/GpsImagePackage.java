package com.norvalor;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The body of a photo upload: the JSON header's length (4 bytes, big-endian), the header in UTF-8,
 * then the file bytes.
 */
public class GpsImagePackage {

	public static byte[] getPacket(String json, byte[] data) {
		byte[] header = json.getBytes(StandardCharsets.UTF_8);
		int length = data == null ? 0 : data.length;
		ByteBuffer packet = ByteBuffer.allocate(4 + header.length + length);
		packet.putInt(header.length).put(header);
		if (data != null) {
			packet.put(data);
		}
		return packet.array();
	}
}

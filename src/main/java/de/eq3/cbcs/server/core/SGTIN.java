/*
 * Decodes a binary SGTIN once, at construction, into read-only fields. The header comes from byte
 * 0, and the 3-bit filter and partition fields from the upper bits of byte 1. The partition then
 * decides where a 44-bit block splits into company prefix and item reference. The serial number is
 * read from byte 7 on, and the hex string of the whole input is built once for toString.
 */
package de.eq3.cbcs.server.core;

import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import java.util.Arrays;

public class SGTIN {

	private byte header;
	private byte filterValue;
	private byte partition;
	private long companyPrefix;
	private int itemReference;
	private long serialNumber;
	private String stringFormat;
	private byte[] rawFormat;

	/**
	 * The input is copied first. Fewer than two bytes fail at sgtin[1]. The declared exception can
	 * only come from the ByteArrayUtils calls.
	 */
	public SGTIN(byte[] sgtin) throws InvalidParameterLengthException {
		rawFormat = Arrays.copyOf(sgtin, sgtin.length);

		header = sgtin[0];
		filterValue = (byte) ((sgtin[1] >> 5) & 0x07);
		partition = (byte) ((sgtin[1] >> 2) & 0x07);
		// The shift by 6 and the 44-bit mask 0xFFFFFFFFFFF leave company prefix and item reference
		// packed together.
		long tempValue = (ByteArrayUtils.readLong(sgtin, 1, 7) >> 6) & 0xFFFFFFFFFFFL;
		// The item reference takes the low 4, 7, 10, 14, 17, 20 or 24 bits for partitions 0 to 6.
		// For partition 5, tempValue >> 20 is the prefix and the low 20 bits are the item
		// reference.
		switch (partition) {
		case 0:
			companyPrefix = tempValue >> 4;
			itemReference = (int) (tempValue & 0x000F);
			break;
		case 1:
			companyPrefix = tempValue >> 7;
			itemReference = (int) (tempValue & 0x007F);
			break;
		case 2:
			companyPrefix = tempValue >> 10;
			itemReference = (int) (tempValue & 0x03FF);
			break;
		case 3:
			companyPrefix = tempValue >> 14;
			itemReference = (int) (tempValue & 0x3FFF);
			break;
		case 4:
			companyPrefix = tempValue >> 17;
			itemReference = (int) (tempValue & 0x1FFFF);
			break;
		case 5:
			companyPrefix = tempValue >> 20;
			itemReference = (int) (tempValue & 0xFFFFF);
			break;
		case 6:
			companyPrefix = tempValue >> 24;
			itemReference = (int) (tempValue & 0xFFFFFF);
			break;
		// Partition 7, the only other 3-bit value, stores all 44 bits as the prefix and the low 32
		// bits as the item reference.
		default:
			companyPrefix = tempValue;
			itemReference = (int) tempValue;
		}
		byte[] rawSN = ByteArrayUtils.readToEnd(rawFormat, 7);
		// Clears the top two bits of the first serial byte, so only its low six bits count toward
		// the serial number.
		rawSN[0] &= 0x3F;
		serialNumber = ByteArrayUtils.readLong(rawSN, 0, 5);

		stringFormat = ByteArrayUtils.getHexString(rawFormat);

	}

	public byte[] getRawFormat() {
		return rawFormat;
	}

	public byte getHeader() {
		return header;
	}

	public byte getFilterValue() {
		return filterValue;
	}

	public byte getPartition() {
		return partition;
	}

	public long getCompanyPrefix() {
		return companyPrefix;
	}

	public int getItemReference() {
		return itemReference;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public String toString() {
		return stringFormat;
	}
}

/*
 * Turns server byte buffers into entity lists by cutting them into fixed-size records (38, 24, 40,
 * 10, 25, 194, 206 or 44 bytes) and passing each slice to that entity's parser. Where a count is
 * declared, recordCount caps it to what the buffer holds; the other methods use every whole
 * record. The static records list collects type-1 alarm packets for hasActiveRecord to search, and
 * nothing in this class empties it.
 */
package com.zallania.android.mobile_emergency.app.utils;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.DeviceInfo;
import com.zallania.android.mobile_emergency.app.entity.Header;
import com.zallania.android.mobile_emergency.app.entity.MessagePacket;
import com.zallania.android.mobile_emergency.app.entity.NamedHeader;
import com.zallania.android.mobile_emergency.app.entity.Packet;
import com.zallania.android.mobile_emergency.app.entity.ResponseHeader;
import com.zallania.jalsatec.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;

public class PacketParser {
	public static List<Packet> records = new ArrayList<Packet>();

	/**
	 * Caps the declared count to the whole records in the buffer and floors it at 0. For example,
	 * declared 5 with 100 bytes of 38-byte records gives min(5, 2) = 2, and a null buffer gives 0.
	 */
	private static int recordCount(int declared, byte[] packet, int recordSize) {
		if (packet == null)
			return 0;
		return Math.max(0, Math.min(declared, packet.length / recordSize));
	}

	public static List<Contact> parseUserRecords(int totalRecords, byte[] packet) {
		List<Contact> headers = new ArrayList<Contact>();
		if (totalRecords > 0) {
			int count = recordCount(totalRecords, packet, 38);
			for (int j = 0; j < count; j++) {
				byte[] userPacket = new byte[38];
				// In each 38-byte record, bytes 0-7 hold the short number, which is read as a long
				// and stored both as decimal text and as the raw photo bytes; bytes 8-37 hold the
				// name.
				System.arraycopy(packet, j * 38, userPacket, 0, 38);
				byte[] shortNumber = new byte[8];
				byte[] name = new byte[30];
				System.arraycopy(userPacket, 0, shortNumber, 0, 8);
				System.arraycopy(userPacket, 8, name, 0, 30);
				Contact contact = new Contact();
				contact.setShortNumber(ByteUtil.byteToLong(shortNumber) + "");
				contact.setName(ByteUtil.byteArrayToString(name));
				contact.setPhoto(shortNumber);
				headers.add(contact);
			}
		}
		return headers;
	}

	public static boolean hasActiveRecord(long incidentID) {
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getTimestamp() == incidentID && records.get(i).getType() == 1)
				return true;
		}
		return false;
	}

	public static List<NamedHeader> parseDeviceRecords(byte[] packet) {
		List<NamedHeader> headers = new ArrayList<NamedHeader>();
		// Bytes past the last whole 24-byte record are ignored, and packet must not be null.
		int recordSize = packet.length / 24;
		for (int j = 0; j < recordSize; j++) {
			byte[] subPacket = new byte[24];
			System.arraycopy(packet, j * 24, subPacket, 0, 24);
			NamedHeader namedHeader = NamedHeader.fromBytes(subPacket);
			// Keeps at most one header per name: a later record replaces the earlier one and moves
			// to the end. Since no name ever appears twice, removing without stepping k back skips
			// nothing.
			for (int k = 0; k < headers.size(); k++) {
				if (headers.get(k).getName().equals(namedHeader.getName()))
					headers.remove(k);
			}
			headers.add(namedHeader);
		}
		return headers;
	}

	public static List<Packet> parseAlarmRecords(int totalRecords, byte[] packet, byte alarmType) {
		List<Packet> headers = new ArrayList<Packet>();
		int count = recordCount(totalRecords, packet, 40);
		for (int j = 0; j < count; j++) {
			byte[] alarmPacket = new byte[40];
			System.arraycopy(packet, j * 40, alarmPacket, 0, 40);
			Packet coolerPacket = Packet.parse(alarmPacket);
			// alarmType 1 keeps type 1 below level 3 and also adds it to records. 2 keeps types 2
			// and 3 below level 3, and 3 keeps level 3 of any type. Any other value yields an
			// empty list.
			if (alarmType == 1) {
				if (coolerPacket.getType() == 1 && coolerPacket.getLevel() != 3) {
					headers.add(coolerPacket);
					records.add(coolerPacket);
				}
			} else if (alarmType == 2) {
				if (coolerPacket.getType() == 2 || coolerPacket.getType() == 3) {
					if (coolerPacket.getLevel() != 3)
						headers.add(coolerPacket);
				}
			} else if (alarmType == 3) {
				if (coolerPacket.getLevel() == 3)
					headers.add(coolerPacket);
			}
		}
		return headers;
	}

	public static List<Header> parseTimeRecords(int totalRecords, byte[] messagePacket) {
		List<Header> headers = new ArrayList<Header>();
		int count = recordCount(totalRecords, messagePacket, 10);
		for (int j = 0; j < count; j++) {
			byte[] messageHeader = new byte[10];
			System.arraycopy(messagePacket, j * 10, messageHeader, 0, 10);
			Header header = Header.parse(messageHeader);
			// A header passes only when this inequality test against
			// BusinessLoginActivity.lastTime holds.
			if (header.getTimestamp() != Long.valueOf(BusinessLoginActivity.lastTime))
				headers.add(header);
		}
		return headers;
	}

	public static List<DeviceInfo> parseEpgList(byte[] packet, boolean isOnline) {
		List<DeviceInfo> epgList = new ArrayList<DeviceInfo>();
		try {
			DebugLog.log("devuser", "bst_epg_get_res parseEpgList.len=" + packet.length);
			int epgCount = packet.length / 25;
			for (int i = 0; i < epgCount; i++) {
				byte[] epgBytes = new byte[25];
				System.arraycopy(packet, i * 25, epgBytes, 0, 25);
				DeviceInfo device = DeviceInfo.parse(epgBytes);
				// contains relies on DeviceInfo.equals to drop repeats. Any exception, a null
				// packet included, returns the devices parsed so far.
				if (device.isOnline() == isOnline && !epgList.contains(device))
					epgList.add(device);
			}
			if (epgList.size() > 1)
				sortEpgList(epgList, epgList.size());
		} catch (Exception ex) {
		}
		return epgList;
	}

	public static List<MessagePacket> parseMemberInfos(byte[] packet, int device_num) {
		List<MessagePacket> epgList = new ArrayList<MessagePacket>();
		int count = recordCount(device_num, packet, 194);
		for (int i = 0; i < count; i++) {
			byte[] epgBytes = new byte[194];
			System.arraycopy(packet, i * 194, epgBytes, 0, 194);
			MessagePacket dev = new MessagePacket();
			// parseShortHeader is called on a fresh instance, and its return value, not dev, is
			// what gets stored.
			MessagePacket device = dev.parseShortHeader(epgBytes);
			if (!epgList.contains(device))
				epgList.add(device);
		}
		return epgList;
	}

	public static List<MessagePacket> parseMemberInfosExt(byte[] packet, int device_num) {
		List<MessagePacket> epgList = new ArrayList<MessagePacket>();
		int count = recordCount(device_num, packet, 206);
		for (int i = 0; i < count; i++) {
			byte[] epgBytes = new byte[206];
			System.arraycopy(packet, i * 206, epgBytes, 0, 206);
			MessagePacket device = MessagePacket.parseLongHeader(epgBytes);
			if (!epgList.contains(device))
				epgList.add(device);
		}
		return epgList;
	}

	public static List<ResponseHeader> parseStatusRecords(byte[] packet, int device_num) {
		List<ResponseHeader> headers = new ArrayList<ResponseHeader>();
		int count = recordCount(device_num, packet, 44);
		for (int i = 0; i < count; i++) {
			byte[] responseBytes = new byte[44];
			System.arraycopy(packet, i * 44, responseBytes, 0, 44);
			ResponseHeader response = ResponseHeader.fromBytes(responseBytes);
			headers.add(response);
		}
		return headers;
	}

	public static void sortEpgList(List<DeviceInfo> epgList, int groupCount) {

		// Shell sort by lower-cased device name over the first groupCount entries, with gaps n/2,
		// n/4 and so on down to 1. For example, 5 entries use gaps 2 then 1, and the last pass is
		// a plain insertion sort, so the result is fully ordered. Equal names may change order.
		int limit = groupCount / 2;
		while (limit > 0) {
			// 按limit进行因子分组。
			for (int i = 0; i < limit; i++) {
				int item = i + limit;
				while (item < groupCount) {
					String itemName = epgList.get(item).getDeviceName().toLowerCase();
					String iName = epgList.get(item - limit).getDeviceName().toLowerCase();
					if (itemName.compareTo(iName) < 0) {
						// 因子为limit的序列需要排序。
						DeviceInfo tmp = epgList.get(item);
						int j = item - limit;
						String tmpName = tmp.getDeviceName().toLowerCase();
						// Shifts entries one gap apart that have larger names up by one gap until
						// it reaches a smaller or equal name or the front, then drops tmp into the
						// hole.
						while (j >= 0) {
							String jName = epgList.get(j).getDeviceName().toLowerCase();
							if (jName.compareTo(tmpName) > 0) {
								// 移位
								epgList.set(j + limit, epgList.get(j));
								j -= limit;
							} else {
								break;
							}
						}
						epgList.set(j + limit, tmp);
					}
					item += limit;
				}
			}
			limit = limit / 2;
		}

	}

}

/*
 * Builds a text code from a store id, the constructor's program, member and country values, and
 * the consumer and device ids in CommonUtil. checkNewCRC packs five 16-bit values into ten bytes
 * and takes a CRC-16 of them with checkData. It then writes "ML" followed by the values in
 * lowercase hex, split by the capital letters O, J, R and Z and ending with the CRC. A second
 * segment with its own CRC, from appendQRImagewithOtherDetails, is appended. The padding helpers
 * keep each hex field an even length and each CRC four digits.
 */
package com.meldelix.singapore.maintools;

import com.meldelix.singapore.CommonUtil;

import timber.log.Timber;

public class CRCCheckCalculation2 {
	private static final String TAG = "CRCCheckCalculation2";
	private int merchantid;
	private int member_id;
	private String actiontype;
	private int program_id;
	private int countryindexid;

	public CRCCheckCalculation2() {
	}

	/**
	 * Sets the values that checkNewCRC and the second segment read; the no-argument constructor
	 * leaves them 0.
	 */
	public CRCCheckCalculation2(int ProgramId, int MemberId, String actionType, int countryId) {
		program_id = ProgramId;
		member_id = MemberId;
		actiontype = actionType;
		countryindexid = countryId;
	}

	private static String converttoHex(int yourno) {
		return Integer.toHexString(yourno);
	}

	// CRC-16/CCITT over the given bytes
	private String checkData(byte[] data) {
		// Bits are processed most significant first with no final XOR, so the nine ASCII bytes
		// "123456789" give "29b1". crc is an int and grows past 16 bits as it shifts, but only bit
		// 15 is tested and the result is masked, so the extra bits never count.
		int crc = 0xFFFF;          // initial value
		int polynomial = 0x1021;   // 0001 0000 0010 0001  (0, 5, 12)

		for (byte b : data) {
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i)) & 1) == 1;
				boolean c15 = ((crc >> 15) & 1) == 1;
				crc <<= 1;
				if (c15 ^ bit) crc ^= polynomial;
			}
		}

		// toHexString drops leading zeros, so 0x00ab comes back as "ab"; checkLengthForChecksum
		// restores four digits.
		return Integer.toHexString(crc & 0xffff);
	}

	public String checkNewCRC(int scannedStoreID) {

		byte[] data1 = new byte[10];

		int consumerIDBiteOne = (CommonUtil.CONSUMER_ID >> 8) & 0xFF;
		int consumerIDBiteTwo = (CommonUtil.CONSUMER_ID & 0xFF);
		int memberIDBiteOneBiteTwo = member_id;
		int deviceTokenBiteOneHex = (CommonUtil.DEVICE_TOKEN_ID >> 8) & 0xFF;
		int deviceTokenBiteTwoHex = (CommonUtil.DEVICE_TOKEN_ID & 0xFF);
		int programIDOneHex = program_id;

		// Each value is stored big-endian in two bytes and only its low 16 bits enter the CRC,
		// e.g. store id 0x1234 gives bytes 0x12 and 0x34, while the hex text below uses the whole
		// int.
		data1[0] = (byte) ((scannedStoreID >> 8) & 0xFF);
		data1[1] = (byte) (scannedStoreID & 0xFF);
		data1[2] = (byte) consumerIDBiteOne;
		data1[3] = (byte) consumerIDBiteTwo;
		data1[4] = (byte) ((memberIDBiteOneBiteTwo >> 8) & 0xFF);
		data1[5] = (byte) (memberIDBiteOneBiteTwo & 0xFF);
		data1[6] = (byte) deviceTokenBiteOneHex;
		data1[7] = (byte) deviceTokenBiteTwoHex;
		data1[8] = (byte) ((programIDOneHex >> 8) & 0xFF);
		data1[9] = (byte) (programIDOneHex & 0xFF);


		String crc1 = checkData(data1);
		//No need to convert to upper case only symbol converted to upper case
		String merchantIDHex = converttoHex(scannedStoreID);
		Timber.d("hex program type: %s", merchantIDHex);
		// COUNTRYHex holds the consumer id, matching bytes 2 and 3 of the CRC input.
		String COUNTRYHex = converttoHex(CommonUtil.CONSUMER_ID);
		String memberIDHex = converttoHex(member_id);
		String deviceTokenHex = converttoHex(CommonUtil.DEVICE_TOKEN_ID);
		String PROGRAMIDHex = converttoHex(program_id);


		// Each odd-length field gets one leading zero, e.g. "abc" becomes "0abc".
		merchantIDHex = CheckLengthIsEven(merchantIDHex);
		COUNTRYHex = CheckLengthIsEven(COUNTRYHex);
		memberIDHex = CheckLengthIsEven(memberIDHex);
		deviceTokenHex = CheckLengthIsEven(deviceTokenHex);
		PROGRAMIDHex = CheckLengthIsEven(PROGRAMIDHex);
		crc1 = checkLengthForChecksum(crc1);


		CommonUtil.getRandomNumberBetweenAndToCharacter();
		CommonUtil.getRandomNumberBetweenAndToCharacter();
		CommonUtil.getRandomNumberBetweenAndToCharacter();
		CommonUtil.getRandomNumberBetweenAndToCharacter();


		// Example with store 0x1a, consumer 0x2b, member 3, device token 0x100 and program 5:
		// "ML1a2bO03J0100R05Z" followed by the four-digit CRC.
		String finalhexString = "ML";
		finalhexString += merchantIDHex;
		finalhexString += COUNTRYHex;
		finalhexString += "o".toUpperCase();
		finalhexString += memberIDHex;
		finalhexString += "j".toUpperCase();
		finalhexString += deviceTokenHex;
		finalhexString += "r".toUpperCase();
		finalhexString += PROGRAMIDHex;
		finalhexString += "z".toUpperCase();
		finalhexString += crc1;

		finalhexString = finalhexString + appendQRImagewithOtherDetails();


		return finalhexString;
	}

	private String appendQRImagewithOtherDetails() {

		// The CRC covers fixed 1s, the country index and the consumer id, though the consumer id
		// does not appear in this segment's text.
		byte[] data1 = new byte[10];

		int merchant_id = countryindexid;

		int memberIDBiteOne = (CommonUtil.CONSUMER_ID >> 8) & 0xFF;
		int memberIDBiteTwo = (CommonUtil.CONSUMER_ID & 0xFF);

		//populating values in four segment
		data1[0] = (byte) (0);
		data1[1] = (byte) (1);
		data1[2] = (byte) ((merchant_id >> 8) & 0xFF);
		data1[3] = (byte) (merchant_id & 0xFF);
		data1[4] = (byte) (0);
		data1[5] = (byte) (1);
		data1[6] = (byte) (0);
		data1[7] = (byte) (1);
		data1[8] = (byte) memberIDBiteOne;
		data1[9] = (byte) memberIDBiteTwo;

		String crc1 = checkData(data1);

		String programtype;
		String program_type_hex = converttoHex(1);
		String merchantIDHex = converttoHex(countryindexid);
		String memberidhex = converttoHex(1);

		programtype = CheckLengthIsEven(program_type_hex);
		merchantIDHex = CheckLengthIsEven(merchantIDHex);

		crc1 = checkLengthForChecksum(crc1);


		CommonUtil.getRandomNumberBetweenAndToCharacter();
		CommonUtil.getRandomNumberBetweenAndToCharacter();
		CommonUtil.getRandomNumberBetweenAndToCharacter();


		// With countryindexid 5 the segment reads "T1X05V1Y01I" plus the CRC: the 1s after T and V
		// are not padded, and the field after Y is the padded "01".
		String finalhexString1 = "t".toUpperCase();
		finalhexString1 += program_type_hex;
		finalhexString1 += "x".toUpperCase();
		finalhexString1 += merchantIDHex;
		finalhexString1 += "v".toUpperCase();
		finalhexString1 += memberidhex;
		finalhexString1 += "y".toUpperCase();
		finalhexString1 += programtype;
		finalhexString1 += "i".toUpperCase();
		finalhexString1 += crc1;

		return finalhexString1;
	}

	private String checkLengthForChecksum(String checkSumValue) {
		checkSumValue = String.valueOf(checkSumValue);
		String zeroTimesString = String.valueOf(checkSumValue);

		// Pads to four digits, e.g. "1a" becomes "001a". Both callers pass checkData output, whose
		// mask keeps it at most four digits.
		switch (checkSumValue.length()) {
			case 0:
				zeroTimesString = "0000" + checkSumValue;
				break;
			case 1:
				zeroTimesString = "000" + checkSumValue;
				break;
			case 2:
				zeroTimesString = "00" + checkSumValue;
				break;
			case 3:
				zeroTimesString = "0" + checkSumValue;
				break;
			case 4:
				zeroTimesString = String.valueOf(checkSumValue);
				break;
		}

		return zeroTimesString;
	}

	private String CheckLengthIsEven(String programTypeHex) {
		String hexValue;
		hexValue = String.valueOf(programTypeHex);
		if (CheckEvenNumberOrNot(hexValue.length())) {
			hexValue = String.valueOf(hexValue);
		} else {
			hexValue = "0" + hexValue;
		}
		return hexValue;
	}

	private boolean CheckEvenNumberOrNot(int s) {
		return s % 2 == 0;
	}
}

package com.telvitix.weasyconfig.modbus;

/**
 * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF) for the RTU frames. The CRC
 * follows the frame low byte first, as the device sends and expects it.
 */
public class CRC16 {

    /**
     * Only the first length bytes count, so checkCRC can leave out the two trailing CRC bytes.
     */
    private static int crc(byte[] bytes, int length) {
        // Each byte is XORed into the low byte, then shifted right eight times, XORing 0xA001
        // whenever the bit shifted out was 1.
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static byte[] hexToBytes(String hex) {
        // Two hex digits per byte; an odd last digit is dropped, and a pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Turns the frame's hex text (no spaces) into its bytes followed by the two CRC bytes. For
     * example, "010300000001" gives 01 03 00 00 00 01 84 0A.
     */
    public static byte[] getSendBuf(String hex) {
        byte[] frame = hexToBytes(hex);
        byte[] buf = new byte[frame.length + 2];
        System.arraycopy(frame, 0, buf, 0, frame.length);
        int crc = crc(frame, frame.length);
        // Low byte first: a CRC of 0x0A84 goes out as 84 0A.
        buf[frame.length] = (byte) crc;
        buf[frame.length + 1] = (byte) (crc >>> 8);
        return buf;
    }

    /**
     * Gives four hex digits per byte, "00" then the byte, so that each character fills one
     * register: "AB" gives "00410042".
     */
    public static String getHLBufHexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF keeps each value in 0..255, so it always prints as two digits after the
            // "00".
            hex.append(String.format("00%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The received frame's hex text without spaces is accepted when its last two bytes are the CRC
     * of the bytes before them, low byte first.
     */
    public static boolean checkCRC(String hex) {
        byte[] bytes = hexToBytes(hex);
        // For 01 03 00 00 00 01 84 0A the CRC of the first six bytes is 0x0A84, so the frame
        // passes.
        int crc = crc(bytes, bytes.length - 2);
        // crc never exceeds 16 bits, so crc >>> 8 is already the high byte in 0..255.
        return (bytes[bytes.length - 2] & 0xFF) == (crc & 0xFF)
                && (bytes[bytes.length - 1] & 0xFF) == (crc >>> 8);
    }
}

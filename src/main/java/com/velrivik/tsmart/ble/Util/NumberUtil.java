/*
 * Converts between Java numbers and big-endian byte arrays, formats bytes as hex or BCD text, and
 * turns dotted version strings into four bytes and back. It also walks a BLE advertising packet
 * into a ParsedAd. Every method is static and keeps no state, so each can be called on its own.
 */
package com.velrivik.tsmart.ble.Util;

import com.velrivik.tsmart.ble.entity.ParsedAd;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class NumberUtil {
    /**
     * short to byte[]
     *
     * @param s short
     * @return byte[]
     */
    public static byte[] shortToByteArray(short s) {
        // Big-endian: i = 0 takes the high byte, so 0x1234 gives {0x12, 0x34}.
        byte[] targets = new byte[2];
        for (int i = 0; i < targets.length; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    /**
     * byte[] to int
     *
     * @param data
     * @return
     */
    public static int bs2int(byte[] data) {
        if (data == null) {
            throw new NullPointerException("bytes is null");
        }
        if (data.length != 4) {
            throw new NumberFormatException("bytes's length must be four ");
        }
        // Each step shifts in the next byte, most significant first, so {0x00, 0x00, 0x01, 0x2C}
        // gives 300; a first byte of 0x80 or more gives a negative int.
        int nRet = 0;
        for (int i = 0; i < data.length; i++) {
            nRet <<= 8;
            nRet |= (data[i] & 0xff);
        }
        return nRet;

    }
    /**
     * byte[] to long
     *
     * @param data
     * @return
     */
    public static long bs2long(byte[] data) {
        if (data == null) {
            throw new NullPointerException("bytes is null");
        }
        if (data.length != 4) {
            throw new NumberFormatException("bytes's length must be four ");
        }
        // This is the same big-endian sum as bs2int, but done in a long, so {0xFF, 0xFF, 0xFF,
        // 0xFF} gives 4294967295 rather than -1.
        long nRet = 0;
        for (int i = 0; i < data.length; i++) {
            nRet <<= 8;
            nRet |= (data[i] & 0xff);
        }
        return nRet;

    }

    public static short bs2short(byte[] data) {
        if (data == null) {
            throw new NullPointerException("bytes is null");
        }
        if (data.length != 2) {
            throw new NumberFormatException("bytes's length must be four ");
        }
        short nRet = 0;
        for (int i = 0; i < data.length; i++) {
            // Two bytes, big-endian: {0xFF, 0x38} gives (short) 0xFF38, which is -200.
            nRet = (short) ((nRet << 8) | (data[i] & 0xff));
        }
        return nRet;

    }

    /**
     * int to byte[]
     *
     * @param n
     * @return
     */
    public static byte[] int2byte(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >>> 24);
        return b;
    }

    /**
     * int to byte[]
     *
     * @param n
     * @return
     */
    public static byte[] short2byte(int n) {
        // Only the low 16 bits of n are kept, high byte first, so 0x12345 gives {0x23, 0x45}.
        byte[] b = new byte[2];
        b[1] = (byte) (n & 0xff);
        b[0] = (byte) (n >> 8 & 0xff);
        return b;
    }

    /**
     * byte[] to a hex string such as "0x0a, 0xff, "
     * @param b
     * @return
     */
    public static String bytesPrintString(byte[] b) {

        StringBuffer result = new StringBuffer("");
        String temp;
        // Null and empty input both give an empty string; otherwise every byte, the last included,
        // is followed by ", ".
        if (b == null)
            return result.toString();
        if (b.length == 0)
            return result.toString();

        for (int i = 0; i < b.length; i++) {
            temp = Integer.toHexString(b[i] & 0xff);
            // Single hex digits are zero-padded, so each byte prints as exactly two digits.
            if (temp.length() == 1) {
                result.append("0x");
                result.append("0").append(temp);
                result.append(", ");

            } else {
                result.append("0x");
                result.append(temp);
                result.append(", ");
            }
        }
        return result.toString();
    }

    /**
     * 压缩BCD编码为十进制字符串
     * @param bytes
     * @return
     */
    public static String bcd2Str(byte[] bytes){
        StringBuffer temp=new StringBuffer(bytes.length*2);
        for(int i=0;i<bytes.length;i++){
            // Each nibble is appended as its decimal value, so a nibble above 9 appears as two
            // characters, such as "12" for 0xC.
            temp.append((byte)((bytes[i]& 0xf0)>>>4));
            temp.append((byte)(bytes[i]& 0x0f));
        }
        // Only one leading zero is dropped: {0x01, 0x23} gives "0123" and then "123", while {0x00,
        // 0x12} gives "012". An empty array makes substring(0, 1) throw.
        return temp.toString().substring(0,1).equalsIgnoreCase("0")?temp.toString().substring(1):temp.toString();
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hexstr
     * @return
     */
    public static byte[] str2hexbyte(String hexstr){
        // Two characters make one byte, so an odd trailing character is ignored: "0aFF" gives
        // {0x0A, 0xFF}. A non-hex character makes parseInt throw NumberFormatException.
        byte[] b=new byte[hexstr.length()/2];
        int j=0;
        for(int i=0;i<b.length;i++){
            b[i]=(byte)Integer.parseInt(hexstr.substring(j,j+2), 16);
            j+=2;
        }
        return b;
    }

    /**
     * 字符串版本先换字节数组
     * @param Version
     * @return
     */
    public static byte[] strVer2bytes(String Version){
        String[] strings = Version.split("\\.");
        byte[] bytes = new byte[4];
        if(strings.length == 3){
            bytes[0] = 0;
            for(int i=0; i<3; i++){
                bytes[i+1] = Byte.valueOf(strings[i]);
            }
        }else if(strings.length == 4){
            for(int i=0; i<4; i++){
                bytes[i] = Byte.valueOf(strings[i]);
            }
        }
        return bytes;
    }

    /**
     * 将字节数组版本换成字符串
     * @param bytes
     * @return
     */
    public static String bytesVer2Str(byte[] bytes){
        String version;
        // A zero first byte marks the three-part form made by strVer2bytes. Bytes print as signed
        // values, so 0xC8 shows as -56.
        if (bytes[0] == 0) {
            version = bytes[1] + "." + bytes[2] + "." + bytes[3];
        }
        else {
            version = bytes[0] + "." + bytes[1] + "." + bytes[2] + "." +  bytes[3];
        }
        return version;
    }

    /**
     * 通过BLE广播来解析设备信息
     * @param advertisedData
     * @return
     */
    public static ParsedAd parseData(byte[] advertisedData) {
        ParsedAd parsedAd = new ParsedAd();
        // Each AD structure in the packet is a length byte, then a type byte, then length - 1
        // bytes of data; multi-byte fields are read little-endian.
        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            // The length byte is unsigned, and a field that claims more than is left is cut there.
            int length = Math.min(buffer.get() & 0xFF, buffer.remaining());
            // A zero length marks the padding after the last structure.
            if (length == 0) break;

            byte type = buffer.get();
            length -= 1;
            // From here, length counts only the data bytes; each case subtracts what it reads so
            // that the skip below lands on the next structure.
            switch (type) {
                case 0x01: // Flags
                    parsedAd.flags = buffer.get();
                    length--;
                    break;
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                case 0x14: // List of 16-bit Service Solicitation UUIDs
                    while (length >= 2) {
                        // Each UUID overwrites the one before, so only the last one in the packet
                        // is kept. A 16-bit value such as 0x180F becomes
                        // 0000180f-0000-1000-8000-00805f9b34fb.
                        parsedAd.uuids = UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
                        length -= 2;
                    }
                    break;
                case 0x04: // Partial list of 32 bit service UUIDs
                case 0x05: // Complete list of 32 bit service UUIDs
                    while (length >= 4) {
                        parsedAd.uuids = UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getInt()));
                        length -= 4;
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                case 0x15: // List of 128-bit Service Solicitation UUIDs
                    while (length >= 16) {
                        // The 128-bit value is stored little-endian, so the low half is read
                        // first.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsedAd.uuids = new UUID(msb, lsb);
                        length -= 16;
                    }
                    break;
                case 0x08: // Short local device name
                case 0x09: // Complete local device name
                    byte[] sb = new byte[length];
                    buffer.get(sb, 0, length);
                    length = 0;
                    parsedAd.localName = new String(sb).trim();
                    break;
                case (byte) 0xFF: // Manufacturer Specific data
                    // Only the first two data bytes are kept, read little-endian; the rest of the
                    // field is skipped below.
                    parsedAd.manufacturer = buffer.getShort();
                    length -= 2;
                    break;
                default: // skip
                    break;
            }
            // Skips whatever the case left unread, which includes whole structures of types not
            // handled above.
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }
        }

        return parsedAd;
    }

}

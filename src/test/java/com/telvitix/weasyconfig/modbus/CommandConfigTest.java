/*
 * Checks the Modbus RTU byte frames that CommandConfig builds for fixed reads, menu reads and menu
 * writes. It also checks how CommandReceive turns reply fields into a value and how CRC16
 * validates a frame. Each frame is rendered through hex, so every expected string reads as the
 * bytes on the wire, trailing CRC included.
 */
package com.telvitix.weasyconfig.modbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvitix.weasyconfig.data.bean.AppSubMenu;

import org.junit.Test;

/** The Modbus RTU frames that CommandConfig builds, byte for byte as they go to the device. */
public class CommandConfigTest {

    /**
     * Renders each byte as two upper-case hex digits and a space, then trims the last space, so
     * {0x01, 0x03} becomes "01 03". A negative byte such as 0xE5 still prints as "E5".
     */
    private static String hex(byte[] frame) {
        StringBuilder text = new StringBuilder();
        for (byte b : frame) {
            text.append(String.format("%02X ", b));
        }
        return text.toString().trim();
    }

    /**
     * The command parameter carries start register and register count, e.g. "128,2,0" is register
     * 128 read as two registers; the value is what a write sends.
     */
    private static AppSubMenu item(String id, String commandParameter, String value) {
        AppSubMenu menu = new AppSubMenu("", id, commandParameter, 11, "status", 2);
        menu.setValue(value);
        return menu;
    }

    @Test
    public void readsByIdUseTheirBlockAndFunctionCode() {
        assertEquals("01 03 00 12 00 18 E5 C5", hex(new CommandConfig(CommandConfig.Read_RealTime_Data).getCommandByteArray()));
        assertEquals("01 01 01 F4 00 0B 3D C3", hex(new CommandConfig(CommandConfig.Read_Coil_Base_Protection).getCommandByteArray()));
    }

    @Test
    public void readOfASubMenuTakesStartAndCountFromItsParameter() {
        // 128 is 0x0080 and the count is 2, giving "00 80 00 02" after address 01 and function 03.
        assertEquals("01 03 00 80 00 02 C5 E3", hex(CommandConfig.getReadCommandByte(item("input_range", "128,2,0", null))));
    }

    @Test
    public void writesPickTheFunctionByRegisterCount() {
        // One register means function 06: 8100 is 0x1FA4 and the value 3 goes out as "00 03".
        assertEquals("01 06 1F A4 00 03 8F FC", hex(CommandConfig.getWriteCommandByte(item("net_com_protocol", "8100,1", "3"))));
        // Two registers mean function 10: start 0x280A (10250), count 2, byte count 4, then 123456
        // as the 32-bit 0x0001E240.
        assertEquals("01 10 28 0A 00 02 04 00 01 E2 40 95 41",
                hex(CommandConfig.getWriteCommandByte(item("password_confirm", "10250,2", "123456"))));
        // Each dash-separated octet fills one register, so 192, 168, 1 and 10 become 00 C0, 00 A8,
        // 00 01 and 00 0A.
        assertEquals("01 10 1F A7 00 04 08 00 C0 00 A8 00 01 00 0A 9A FC",
                hex(CommandConfig.getWriteCommandByte(item("ip_config", "8103,4", "192-168-1-10"))));
        // Each character takes one register with a zero high byte: "AB-1" is written as 0041 0042
        // 002D 0031, starting at 0x200E (8206).
        assertEquals("01 10 20 0E 00 04 08 00 41 00 42 00 2D 00 31 58 1B",
                hex(CommandConfig.getWriteCommandByte(item("print_line_content_edit_0", "8206,4", "AB-1"))));
        // a character read back from the device above 7F still fills one register
        assertEquals("01 10 20 0E 00 04 08 00 57 00 E4 00 67 00 31 06 15",
                hex(CommandConfig.getWriteCommandByte(item("print_line_content_edit_0", "8206,4", "W\u00e4g1"))));
    }

    @Test
    public void repliedValuesAreSignedInTwoRegistersAndUnsignedInOne() {
        // Field 3 is the first data byte after address, function and byte count. Two registers are
        // read as one signed 32-bit number, so 80 00 00 00 gives Integer.MIN_VALUE and FF FF FF FE
        // gives -2.
        assertEquals("-2147483648", CommandReceive.getStringValueFromData("01 03 04 80 00 00 00 00 00 ", 3, 2));
        assertEquals("-2", CommandReceive.getStringValueFromData("01 03 04 FF FF FF FE 00 00 ", 3, 2));
        // A single register stays unsigned: FF FE is 65534, not -2.
        assertEquals("65534", CommandReceive.getStringValueFromData("01 03 02 FF FE 00 00 ", 3, 1));
    }

    @Test
    public void checkCrcAcceptsAWholeFrameAndRefusesAChangedByte() {
        // The last two bytes are the CRC of the first six; changing the count to 0003 leaves that
        // CRC wrong.
        assertTrue(CRC16.checkCRC("0110280A0002686A"));
        assertFalse(CRC16.checkCRC("0110280A0003686A"));
    }
}

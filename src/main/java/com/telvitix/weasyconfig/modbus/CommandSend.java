package com.telvitix.weasyconfig.modbus;

/**
 * The parts of one read request as hex text, two digits each. getCommandSend joins them into the
 * frame without its CRC: device id, function code, start address and count, high byte first.
 */
public class CommandSend {

    private String deviceId;
    private String commandNo;
    private String startAddressH;
    private String startAddressL;
    private String dataCountH;
    private String dataCountL;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCommandNo(String commandNo) {
        this.commandNo = commandNo;
    }

    public void setStartAddressH(String startAddressH) {
        this.startAddressH = startAddressH;
    }

    public void setStartAddressL(String startAddressL) {
        this.startAddressL = startAddressL;
    }

    public void setDataCountH(String dataCountH) {
        this.dataCountH = dataCountH;
    }

    public void setDataCountL(String dataCountL) {
        this.dataCountL = dataCountL;
    }

    /**
     * Joins in field order with no separators; e.g. "01","03","00","0A","00","02" give
     * "01030000A0002"? No: "0103000A0002". A part never set joins as the text "null".
     */
    public String getCommandSend() {
        return deviceId + commandNo + startAddressH + startAddressL + dataCountH + dataCountL;
    }
}

package com.obvovan.sdk.lmprinter;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A way to reach one printer: the interface (USB, network, Bluetooth), its address there, and
 * what the search learned about the printer (its model name, ...).
 */
public class Channel {
    public enum ChannelType {
        USB,
        Wifi,
        Bluetooth
    }

    public enum ExtraInfoKey {
        ModelName,
        SerialNubmer,
        MACAddress,
        NodeName
    }

    private final ChannelType channelType;
    private final String channelInfo;
    private final Map<ExtraInfoKey, String> extraInfo;

    public Channel(ChannelType channelType, String channelInfo, Map<ExtraInfoKey, String> extraInfo) {
        this.channelType = channelType;
        this.channelInfo = channelInfo;
        EnumMap<ExtraInfoKey, String> copy = new EnumMap<>(ExtraInfoKey.class);
        if (extraInfo != null) {
            copy.putAll(extraInfo);
        }
        this.extraInfo = Collections.unmodifiableMap(copy);
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    /** The address on its interface: a USB device name, an IP address or a Bluetooth address. */
    public String getChannelInfo() {
        return channelInfo;
    }

    public Map<ExtraInfoKey, String> getExtraInfo() {
        return extraInfo;
    }
}

/*
 * Holds channels that share one value type, starting with a single SimpleChannel of that type.
 * Callers may replace that channel with another of the same type, push default values into it, and
 * read a double from the first channel.
 */
package com.zalbevex.androidlib.channel;

public class ChannelSet {

    private Channel[] channels;
    private int valueType;
    private int count;

    public ChannelSet(int valueType) {
        this.channels = new Channel[] { new SimpleChannel(valueType)};
        this.valueType = valueType;
        this.count = 1;
    }

    /**
     * Only indices below count pass, and count starts at 1, so index 0 is the only slot; a channel
     * of another value type is rejected before the slot changes.
     */
    public void setChannel(int idx, Channel channel) {
        if (idx >= this.count) {
            throw new IndexOutOfBoundsException("Trying to access channel that doesn't exist.");
        }
        if (channel.getValueType() != this.valueType) {
            throw new IllegalArgumentException("The supplied channel's valueType doesn't match this parms valueType");
        }
        channels[idx] = channel;
    }

    /**
     * The set's value type picks the cast and the setter, so a double set expects a Double and
     * calls setDouble; an object of another type fails the cast and is rethrown with a clearer
     * message.
     */
    public void setDefaultValue(int channelIdx, Object value) {
        if (channels[channelIdx] == null) {
            channels[channelIdx] = new SimpleChannel(Channel.VALUETYPE_INT);
        }

        try {
            if (this.getValueType() == Channel.VALUETYPE_DOUBLE) {
                channels[channelIdx].setDouble(((Double) value).doubleValue());
            } else if (this.getValueType() == Channel.VALUETYPE_INT) {
                channels[channelIdx].setInt(((Integer) value).intValue());
            } else if (this.getValueType() == Channel.VALUETYPE_STRING) {
                channels[channelIdx].setString((String) value);
            }
        } catch (ClassCastException ex) {
            throw new RuntimeException("The supplied default value's type doesn't match this parm's value type", ex);
        }
    }

    public double getDouble() {
        return channels[0].getDouble();
    }

    public int getValueType() {
        return this.valueType;
    }

}

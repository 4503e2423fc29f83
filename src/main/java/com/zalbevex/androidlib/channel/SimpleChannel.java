/*
 * Stores one value in the field that matches its value type; each overridden accessor first calls
 * checkValueType, so a double channel accepts setDouble but throws on setInt or setString.
 */
package com.zalbevex.androidlib.channel;

public class SimpleChannel extends Channel {

    private int intValue;
    private double doubleValue;
    private String stringValue;

    public SimpleChannel(int valueType) {
        super(valueType);
    }

    @Override
    public double getDouble() {
        checkValueType(VALUETYPE_DOUBLE);
        return this.doubleValue;
    }

    @Override
    public void setInt(int value) {
        checkValueType(VALUETYPE_INT);
        this.intValue = value;
    }

    @Override
    public void setDouble(double value) {
        checkValueType(VALUETYPE_DOUBLE);
        this.doubleValue = value;
    }

    @Override
    public void setString(String value) {
        checkValueType(VALUETYPE_STRING);
        this.stringValue = value;
    }

}

/*
 * Defines the base for typed value holders: each channel is fixed at construction to an int,
 * double or string value type, and the base getters and setters throw, so only subclasses that
 * override them can hold values. Channels can also be built from JSON by naming a class to create
 * reflectively.
 */
package com.zalbevex.androidlib.channel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Channel {

    public double getDouble() {
        throw new RuntimeException("Channel doesn't supports value type of double");
    }

    public static final int VALUETYPE_INT    = 0;
    public static final int VALUETYPE_DOUBLE = 1;
    public static final int VALUETYPE_STRING = 2;

    public Channel(int valueType) {
        if (valueType != VALUETYPE_INT && valueType == VALUETYPE_DOUBLE && valueType == VALUETYPE_STRING) {
            throw new IllegalArgumentException("invalid valueType");
        }
        this.valueType = valueType;
    }

    /**
     * Reads the class name from the "type" field, loads that class and calls its JSONObject
     * constructor with the same object, so the subclass reads its own fields from it; a class that
     * can't be found, or any reflection or constructor failure, surfaces as a RuntimeException
     * wrapping the cause.
     */
    public static Channel fromJson(JSONObject obj) throws JSONException {
        String classname = obj.getString("type");
        Class clazz = null;
        try {
            // A name without a dot resolves in this package, so "SimpleChannel" becomes
            // com.zalbevex.androidlib.channel.SimpleChannel. The class needs a public constructor
            // taking a JSONObject.
            if (classname.indexOf('.') == -1) {
                clazz = Class.forName(Channel.class.getPackage().getName()+"."+classname);
            } else {
                clazz = Class.forName(classname);
            }
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }

        try {
            return (Channel) clazz.getConstructor(JSONObject.class).newInstance(obj);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public int getValueType() {
        return valueType;
    }

    /**
     * Every setter rejects its value here; a subclass must override the one that matches its value
     * type.
     */
    public void setInt(int value) {
        rejectDirectSet();
    }

    public void setDouble(double value) {
        rejectDirectSet();
    }


    public void setString(String value) {
        rejectDirectSet();
    }


    private final int valueType;


    private void rejectDirectSet() {
        throw new RuntimeException("Channel doesn't allow setting values directly");
    }

    public void checkValueType(int expectedValueType) {
        if (expectedValueType != valueType) {
            throw new RuntimeException("Wrong value type for parameter");
        }
    }
}

/*
 * Atlas shader with three one-channel parameters read from an optional 'parms' object; each bind
 * also uploads the brightness parameter's current value as the uBrightness float.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import com.zalbevex.androidlib.RawIds;
import com.zalbevex.androidlib.util.ResourceManager;
import com.zalbevex.androidlib.channel.ChannelSet;

import org.json.JSONException;
import org.json.JSONObject;

public class GLVideoShader extends GLAtlasShader {
    /**
     * No initializer, so the location set during the superclass constructor stays.
     */
    private int brightnessLocation;

    public GLVideoShader(JSONObject json, Scene world) throws JSONException {
        super(json, world);
        addParm("brightness", new ChannelSet(1));
        addParm("saturationA", new ChannelSet(1));
        addParm("saturationB", new ChannelSet(1));
        {
            // Null when the JSON has no parms object; each parameter is registered with addParm
            // before loadChannels is called for it, with 1.0 passed in.
            JSONObject parms = json.optJSONObject("parms");
            loadChannels("brightness", parms, 1.0);
            loadChannels("saturationA", parms, 1.0);
            loadChannels("saturationB", parms, 1.0);
        }
    }

    @Override
    public void bind() {
        super.bind();
        GLES20.glUniform1f(brightnessLocation, (float) getParm("brightness").getDouble());
    }

    @Override
    protected void getLocations() {
        super.getLocations();
        brightnessLocation = getUniformLocation("uBrightness");
    }

    @Override
    protected String getVertexSource() {
        return ResourceManager.readRawText(RawIds.shd_glvideoshader_vertex);
    }

    @Override
    protected String getFragmentSource() {
        return ResourceManager.readRawText(RawIds.shd_glvideoshader_fragment);
    }
}

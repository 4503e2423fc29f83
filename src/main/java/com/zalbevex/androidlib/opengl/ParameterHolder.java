/*
 * Keeps named ChannelSet parameters and fills channel 0 of a parameter either from a JSON channel
 * description or from a plain default value.
 */
package com.zalbevex.androidlib.opengl;

import com.zalbevex.androidlib.channel.Channel;
import com.zalbevex.androidlib.channel.ChannelSet;
import com.zalbevex.androidlib.channel.SimpleChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterHolder {
  private Map parms;

  public ParameterHolder() {
    parms = new HashMap();
  }

  /**
   * Throws for unknown names and also for names stored with a null set.
   */
  public ChannelSet getParm(String name) {
    if (parms.get(name) == null) {
      throw new IllegalArgumentException("Parameter '" + name + "' doesn't exist");
    }
    return (ChannelSet) parms.get(name);
  }

  public void addParm(String name, ChannelSet cs) {
    parms.put(name, cs);
  }

  /**
   * With o present, the named sub-object is used, and if o lacks it, a SimpleChannel with default
   * v replaces channel 0. With o null, only the default is set.
   */
  protected void loadChannels(String name, JSONObject o, Object v) throws JSONException {
    if (o != null) {
      applyChannel(getParm(name), 0, o.optJSONObject(name), v);
    } else {
      getParm(name).setDefaultValue(0, v);
    }
  }

  /**
   * index is used only for the JSON case; the fallback always writes channel 0.
   */
  private void applyChannel(ChannelSet cs, int index, JSONObject c, Object f) throws JSONException {
    if (c == null) {
      cs.setChannel(0, new SimpleChannel(cs.getValueType()));
      cs.setDefaultValue(0, f);
    } else {
      cs.setChannel(index, Channel.fromJson(c));
    }
  }
}

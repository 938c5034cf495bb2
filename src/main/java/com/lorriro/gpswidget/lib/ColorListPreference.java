package com.lorriro.gpswidget.lib;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of named colours (values ARGB in hex) that persists the colour as an int and, for the
 * background colours, its alpha under the key with "_alpha".
 */
public class ColorListPreference extends ListPreference {

  public ColorListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected boolean persistString(String value) {
    // The value is parsed as a long because ARGB with a high alpha exceeds int. The cast keeps the
    // low 32 bits. For example, "FF000000" becomes -16777216.
    int color = (int) Long.parseLong(value, 16);
    // Only keys starting with "color" also store their alpha.
    if (getKey().startsWith("color")) {
      getEditor().putInt(getKey() + "_alpha", Color.alpha(color)).apply();
    }
    return persistInt(color);
  }

  @Override
  protected String getPersistedString(String defaultReturnValue) {
    if (!getSharedPreferences().contains(getKey())) {
      return defaultReturnValue;
    }
    // Eight upper-case hex digits, so -16777216 reads back as "FF000000" and matches entries
    // written in that form.
    return String.format("%08X", getPersistedInt(0));
  }
}

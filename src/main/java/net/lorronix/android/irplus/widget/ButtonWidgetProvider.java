/*
 * Renders home-screen widgets whose slots show drawn button bitmaps that start WidgetService when
 * tapped. onUpdate reads each widget's device name, button map and settings from three DeviceStore
 * files keyed by widget id, lays the settings over defaults, and passes them through updateButtons
 * to styleDeviceLabel and drawButton. These fill a RemoteViews for the layout given to the
 * constructor. pushWidgetUpdate takes the same values from its caller instead of reading files,
 * and onDeleted removes the three files.
 */
package net.lorronix.android.irplus.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.util.LabelUtils;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

public class ButtonWidgetProvider extends AppWidgetProvider
{

  /**
   * Static, so the static drawing methods and every instance share the layout id last passed to a
   * constructor; if it matches none of the four layouts, updateButtons draws nothing.
   */
  static int layoutResId;

  /**
   * Overwrites the shared static, so constructing a provider with another layout changes what all
   * later updates on any instance draw.
   */
  public ButtonWidgetProvider (int layoutResId)
  {
    ButtonWidgetProvider.layoutResId = layoutResId;
  }

  /**
   * Looks up the slot key such as "Button 1" in the map; an absent key leaves that slot untouched.
   * A settings key mapped to null makes an unboxing cast throw, which the empty catch swallows, so
   * that slot is skipped.
   */
  @SuppressWarnings ("deprecation")
  private static void drawButton (int widgetId, int imageViewResId, String buttonId, RemoteViews remoteViews, Context context, String selectedDevice, Map<String, DButton> buttons, Map<String, Object> settings)
  {
    try
    {
      DButton btn;
      if ((btn = buttons.get (buttonId)) != null)
      {
        boolean transparent = false;
        boolean round = false;
        if (settings != null)
        {
          transparent = (Boolean) settings.get ("WIDGET_SETTING_NO_COLOR");
          round = (Boolean) settings.get ("WIDGET_SETTING_ROUND");
        }
        int alpha;
        // Any alpha outside 1..255, or a null settings map, falls back to fully opaque: 0 or 300
        // become 255, while 128 is kept.
        if (settings == null || (alpha = (Integer) settings.get ("WIDGET_SETTING_ALPHA")) <= 0 || alpha >= 256)
          alpha = 255;
        String label = btn.buttonLabel;
        // The label is shortened with a limit of 6; the full label is still what the click intent
        // sends.
        if (settings != null && (Boolean) settings.get ("WIDGET_SETTING_SHORT_LABEL"))
          label = LabelUtils.shortenLabel (label, 6);
        // The no-color setting swaps the button's own colors for a gray background and white
        // label, but keeps the chosen alpha and roundness.
        remoteViews.setImageViewBitmap (imageViewResId, !transparent
            ? ViewUtils.createDefaultIconBitmap (context, label, alpha, round, btn.backgroundColor, btn.labelColor)
            : ViewUtils.createDefaultIconBitmap (context, label, alpha, round, Color.GRAY, Color.WHITE));
        // The service receives the widget id, the device name and the button's label, not its slot
        // key.
        Intent intent = new Intent (context, WidgetService.class);
        intent.putExtra ("WIDGET_WIDGET_ID", widgetId);
        intent.putExtra ("WIDGET_CLICK_DEVICE", selectedDevice);
        intent.putExtra ("WIDGET_CLICK_BUTTON", btn.buttonLabel);
        // The request code comes from intent.hashCode(); intents for different buttons differ only
        // in extras, which PendingIntent matching ignores, so without separate codes
        // FLAG_UPDATE_CURRENT would make the buttons share one pending intent with the last
        // extras.
        final PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? PendingIntent.getForegroundService (context, intent.hashCode (), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            : PendingIntent.getService (context, intent.hashCode (), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent (imageViewResId, pendingIntent);
        Log.v ("WIDGET_CREATION", selectedDevice + "|" + btn.buttonLabel + "-PendingIntent: " + intent.hashCode ());
      }
    }
    catch (Exception ignore)
    {
    }
  }

  @SuppressLint ("NewApi")
  @SuppressWarnings ("deprecation")
  private static void styleDeviceLabel (int deviceLabelId, RemoteViews remoteViews, String selectedDevice, Map<String, Object> settings)
  {
    remoteViews.setTextViewText (deviceLabelId, selectedDevice.equals ("\uF0D0") ? "[MACROS]" : selectedDevice);
    remoteViews.setTextColor (deviceLabelId, Color.WHITE);
    // Semi-transparent black (alpha 128) behind the white text keeps the label readable over any
    // wallpaper.
    remoteViews.setInt (deviceLabelId, "setBackgroundColor", Color.argb (128, 0, 0, 0));
    // setViewPadding on RemoteViews exists only from API 16, hence the guard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      remoteViews.setViewPadding (deviceLabelId, 5, 5, 5, 5);
    // No try here, so a HIDE_LABEL key mapped to null throws out to the caller.
    if (settings != null && (Boolean) settings.get ("WIDGET_SETTING_HIDE_LABEL"))
      remoteViews.setViewVisibility (deviceLabelId, View.GONE);
  }

  @SuppressWarnings ("unchecked")
  private static void updateButtons (int widgetId, RemoteViews remoteViews, Context context, String selectedDevice, Map<String, DButton> buttons, Map<String, Object> settings)
  {
    // The checks are independent but at most one matches the single static layout id; slots are
    // filled in order, mapping "Button N" to the Nth view id.
    if (layoutResId == R.layout.widget_single_button)
    {
      styleDeviceLabel (R.id.widget_single_devicelabel, remoteViews, selectedDevice, settings);
      drawButton (widgetId, R.id.button1_widget_single, "Button 1", remoteViews, context, selectedDevice, buttons, settings);
    }
    if (layoutResId == R.layout.widget_four_button)
    {
      styleDeviceLabel (R.id.widget_four_devicelabel, remoteViews, selectedDevice, settings);
      drawButton (widgetId, R.id.button1_widget_four, "Button 1", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button2_widget_four, "Button 2", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button3_widget_four, "Button 3", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button4_widget_four, "Button 4", remoteViews, context, selectedDevice, buttons, settings);
    }
    if (layoutResId == R.layout.widget_six_button)
    {
      styleDeviceLabel (R.id.widget_six_devicelabel, remoteViews, selectedDevice, settings);
      drawButton (widgetId, R.id.button1_widget_six, "Button 1", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button2_widget_six, "Button 2", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button3_widget_six, "Button 3", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button4_widget_six, "Button 4", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button5_widget_six, "Button 5", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button6_widget_six, "Button 6", remoteViews, context, selectedDevice, buttons, settings);
    }
    if (layoutResId == R.layout.widget_nine_button)
    {
      styleDeviceLabel (R.id.widget_nine_devicelabel, remoteViews, selectedDevice, settings);
      drawButton (widgetId, R.id.button1_widget_nine, "Button 1", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button2_widget_nine, "Button 2", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button3_widget_nine, "Button 3", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button4_widget_nine, "Button 4", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button5_widget_nine, "Button 5", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button6_widget_nine, "Button 6", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button7_widget_nine, "Button 7", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button8_widget_nine, "Button 8", remoteViews, context, selectedDevice, buttons, settings);
      drawButton (widgetId, R.id.button9_widget_nine, "Button 9", remoteViews, context, selectedDevice, buttons, settings);
    }
  }

  @SuppressWarnings ("unchecked")
  private void updateWidgetViews (Context context, RemoteViews remoteViews, int widgetId)
  {
    // Any failure while reading, including a missing settings file (putAll on null throws), is
    // swallowed and leaves remoteViews unfilled, so onUpdate then pushes the bare layout.
    DeviceStore ds = new DeviceStore (context);
    try
    {
      String selectedDevice = (String) ds.readObjectFile ("widgetPref" + widgetId + ".dev");
      Map<String, DButton> buttons = (Map<String, DButton>) ds.readObjectFile ("widgetPref" + widgetId + ".btn");
      // Defaults are set first and then overlaid by the stored settings so older settings files
      // lacking a key still render.
      Map<String, Object> settings = new HashMap<String, Object> ();
      settings.put ("WIDGET_SETTING_NO_COLOR", false);
      settings.put ("WIDGET_SETTING_ROUND", false);
      settings.put ("WIDGET_SETTING_SHORT_LABEL", false);
      settings.put ("WIDGET_SETTING_HIDE_LABEL", false);
      settings.put ("WIDGET_SETTING_ALPHA", 255);
      settings.putAll ((Map<String, Object>) ds.readObjectFile ("widgetPref" + widgetId + ".stn"));
      // Without a stored button map neither the buttons nor the device label are drawn.
      if (buttons != null)
        updateButtons (widgetId, remoteViews, context, selectedDevice, buttons, settings);
    }
    catch (Exception ignore)
    {
    }
  }

  /**
   * Takes values straight from the caller and writes no files; a null settings map is accepted,
   * giving defaults and a visible device label.
   */
  static void pushWidgetUpdate (Context context, AppWidgetManager appWidgetManager, int widgetId, String selectedDevice, Map<String, DButton> buttons, Map<String, Object> settings)
  {
    RemoteViews remoteViews = new RemoteViews (context.getPackageName (), layoutResId);
    updateButtons (widgetId, remoteViews, context, selectedDevice, buttons, settings);
    appWidgetManager.updateAppWidget (widgetId, remoteViews);
  }

  @Override
  public void onDeleted (Context context, int[] appWidgetIds)
  {
    // Removes the three per-widget files that updateWidgetViews reads, for each deleted widget id.
    for (int widgetId : appWidgetIds)
    {
      DeviceStore ds = new DeviceStore (context);
      ds.deleteFile ("widgetPref" + widgetId + ".dev");
      ds.deleteFile ("widgetPref" + widgetId + ".btn");
      ds.deleteFile ("widgetPref" + widgetId + ".stn");
    }
  }

  @Override
  public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    super.onUpdate (context, appWidgetManager, appWidgetIds);
    // A fresh RemoteViews is built and pushed for every id, even when reading that widget's files
    // failed.
    int N = appWidgetIds.length;
    for (int i = 0; i < N; i++)
    {
      int widgetId = appWidgetIds[i];
      RemoteViews remoteViews = new RemoteViews (context.getPackageName (), layoutResId);
      updateWidgetViews (context, remoteViews, widgetId);
      appWidgetManager.updateAppWidget (widgetId, remoteViews);
    }
  }
}

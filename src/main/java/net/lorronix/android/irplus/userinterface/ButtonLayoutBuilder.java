/*
 * Builds the on-screen remote for one Device. Each DButton becomes an AppCompatButton, and the
 * buttons are packed left to right into horizontal rows until their spans reach device.columns.
 * The rows are then stacked in one vertical layout. In landscape with SPLIT_LANDSCAPE_LAYOUT on
 * (default true), they are instead split into two side-by-side columns. The caller gets a
 * LayoutResult with the root layout and each DButton's view. The DButton is also tagged on its
 * view under R.id.DBUTTON_TRANSFER, so listeners can get it back.
 */
package net.lorronix.android.irplus.userinterface;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.ActivityConfigurator;
import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.dialogs.MetadataEditor;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irpluslan.R;

public class ButtonLayoutBuilder
{
    /**
     * A new button in the default look (white label on grey, the colours the device XML leaves
     * out), its label size taken from the label.
     */
    public static DButton newButton(String label, String code)
    {
        DButton button = new DButton();
        button.buttonLabel = label;
        button.infraredCode = code;
        button.labelColor = 0xFFFFFFFF;
        button.backgroundColor = 0xFF444444;
        button.labelSize = ViewUtils.getIconTextSize(label);
        return button;
    }

    /**
     * Either listener may be null and is then left unset. A null device yields an empty vertical
     * layout and an empty button map.
     */
    public static LayoutResult buildButtonLayout(final Activity activity, Device device, ActivityConfigurator configurator, View.OnTouchListener touchListener, View.OnClickListener clickListener)
    {
        LayoutResult result = new LayoutResult();

        int orientation = activity.getResources().getConfiguration().orientation;
        SettingsStore store = SettingsStore.getInstance(activity);
        boolean splitLandscape = (boolean) store.getValue("SPLIT_LANDSCAPE_LAYOUT", true);
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Each row's weight sum is 1 and each button's weight is span/columns, so a row whose
        // spans add up to columns fills the width exactly. A shorter row is centred.
        LinearLayout currentLayout = new LinearLayout(activity);
        currentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        currentLayout.setBaselineAligned(false);
        currentLayout.setWeightSum(1.0f);
        List<LinearLayout> rowLayouts = new ArrayList<>();
        if (device == null)
        {
            result.layout = mainLayout;
            return result;
        }
        int currentSpan = 0;
        for (DButton button : device.buttons)
        {
            // The row breaks before a button only once the spans placed so far reach columns. With
            // columns 4, spans 3 then 2 still share one row, because 3 < 4.
            if (currentSpan >= device.columns)
            {
                rowLayouts.add(currentLayout);
                currentLayout = new LinearLayout(activity);
                currentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                currentLayout.setBaselineAligned(false);
                currentLayout.setWeightSum(1.0f);
                currentSpan = 0;
            }
            AppCompatButton buttonView = new AppCompatButton(activity);
            ViewUtils.applyBackgroundTint(buttonView, button.backgroundColor);
            // A button with both colours 0 is made invisible but still takes its span, so it
            // leaves a gap in the grid.
            if (button.backgroundColor == 0 && button.labelColor == 0)
            {
                buttonView.setVisibility(View.INVISIBLE);
            }
            // With width 0 the weight decides the width: span 2 of 4 columns gives 0.5, half the
            // row.
            float span = ((float) button.span / (float) device.columns);
            buttonView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, span));

            buttonView.setAllCaps(false);

            // The accessibility text is the label run through KeyLabelMapper.
            buttonView.setContentDescription(KeyLabelMapper.mapLabel(button.buttonLabel));

            if (button.bitmap != null)
            {
                ViewUtils.setButtonImage(activity, buttonView, button.bitmap, button.bitmapHeight);
            }

            ViewUtils.setIconText(activity, button.buttonLabel, buttonView);

            buttonView.setTextColor(button.labelColor);
            // Example: label size 20 with scaleRatio 0.8 gives 16 dip.
            float labelSize = button.labelSize * device.scaleRatio;
            // A zero size is swapped for a near-zero one with transparent text, so no label shows
            // while the view stays in place.
            if (labelSize == 0.0f)
            {
                buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0.0001f);
                buttonView.setTextColor(0);
            } else
            {
                buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);
            }

            // The array order is left, top, right, bottom, so it needs four entries.
            if (button.padding != null)
            {
                buttonView.setPadding(button.padding[0], button.padding[1], button.padding[2], button.padding[3]);
            }

            // Shrunken devices scale whatever padding is now set, custom or default. They also
            // clear both minimum heights, since either one would keep the button at its default
            // height.
            if (device.scaleRatio < 1)
            {
                buttonView.setPadding((int) (buttonView.getPaddingLeft() * device.scaleRatio), (int) (buttonView.getPaddingTop() * device.scaleRatio), (int) (buttonView.getPaddingRight() * device.scaleRatio), (int) (buttonView.getPaddingBottom() * device.scaleRatio));
                buttonView.setMinHeight(0);
                buttonView.setMinimumHeight(0);
            }
            buttonView.setTag(R.id.DBUTTON_TRANSFER, button);
            if (touchListener != null)
            {
                buttonView.setOnTouchListener(touchListener);
            }
            if (clickListener != null)
            {
                buttonView.setOnClickListener(clickListener);
            }
            // A SET_METADATA button in MainTabbedActivity opens MetadataEditor on click instead of
            // using the passed listeners. The touch listener is dropped so only that click acts.
            if (button.infraredCode != null && button.infraredCode.equals("SET_METADATA") && activity instanceof MainTabbedActivity)
            {
                buttonView.setOnTouchListener(null);
                buttonView.setOnClickListener(v -> new MetadataEditor(activity, "SET_METADATA", button.buttonLabel, "", device.metadata));
            }
            currentLayout.addView(buttonView);
            currentSpan += button.span;
            result.buttonViews.put(button, buttonView);
        }
        // The last row is added after the loop. A device with no buttons therefore still gets one
        // empty row.
        rowLayouts.add(currentLayout);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE && splitLandscape)
        {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Both halves share these params with weight 1, so they split the width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            LinearLayout leftLayout = new LinearLayout(activity);
            leftLayout.setLayoutParams(params);
            leftLayout.setOrientation(LinearLayout.VERTICAL);
            leftLayout.setWeightSum(1.0f);

            LinearLayout rightLayout = new LinearLayout(activity);
            rightLayout.setLayoutParams(params);
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            rightLayout.setWeightSum(2.0f);

            // The integer division floors before the round, so 5 rows put 2 on the left and 3 on
            // the right.
            int firstColumnRows = Math.round(rowLayouts.size() / 2);
            // A device rowSplit other than -1 or 0 overrides the default. It is capped at the row
            // count, so a large value puts every row on the left.
            if (device.rowSplit != -1 && device.rowSplit != 0)
            {
                firstColumnRows = device.rowSplit;
            }
            if (firstColumnRows > rowLayouts.size())
            {
                firstColumnRows = rowLayouts.size();
            }
            for (int i = 0; i < firstColumnRows; i++)
            {
                leftLayout.addView(rowLayouts.get(i));
            }
            for (int i = firstColumnRows; i < rowLayouts.size(); i++)
            {
                rightLayout.addView(rowLayouts.get(i));
            }
            mainLayout.addView(leftLayout);
            mainLayout.addView(rightLayout);
        } else
        {
            for (LinearLayout layout : rowLayouts)
            {
                mainLayout.addView(layout);
            }
        }

        result.layout = mainLayout;
        return result;
    }
}

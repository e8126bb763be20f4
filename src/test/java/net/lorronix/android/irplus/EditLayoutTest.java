/*
 * Robolectric tests for the button layout editor opened from the main screen's menu. openEditor
 * saves one TV device with three buttons, launches the main activity and opens the editor entry.
 * It then pauses and stops the main activity and builds the editor from the intent that was
 * started. backToMain restarts and resumes the same main activity, so tests can check that the
 * saved or discarded changes reach both storage and the pager. The dialog helpers find text fields
 * in the latest AlertDialog and press its buttons by the AlertDialog BUTTON_ constants.
 */
package net.lorronix.android.irplus;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditLayoutTest extends AppTestBase {
    private static final String PRONTO = "0000 006D 0000 0002 0010 0020 0030 0040";
    /**
     * Position of the layout editor entry passed to openMenuEntry.
     */
    private static final int EDIT_LAYOUT = 2;

    /**
     * Kept as a controller, not an activity, so backToMain can restart the same instance the
     * editor was opened from.
     */
    private ActivityController<MainTabbedActivity> main;

    /**
     * The started intent is read before the main activity is paused and stopped, matching how
     * Android moves it to the background when the editor opens.
     */
    private EditLayoutActivity openEditor() {
        saveDevices(device("TV", "", IRCodeFormat.PRONTO_HEX, "Power", PRONTO, "Mute", PRONTO, "Input", PRONTO));
        main = launch();
        openMenuEntry(main.get(), EDIT_LAYOUT);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(EditLayoutActivity.class, intent).setup().get();
    }

    private void backToMain() {
        main.restart().resume();
        // Runs posted work so the main activity's reload has finished before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fields come in depth-first view order, so index 0 is the first field in the dialog's layout.
     */
    private static List<EditText> dialogFields() {
        List<EditText> fields = new ArrayList<>();
        collect(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView(), fields);
        return fields;
    }

    /**
     * Walks the view tree recursively and keeps only EditText instances; other leaf views are
     * ignored.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /**
     * which is one of the AlertDialog BUTTON_ constants; the looper is idled so the click's
     * effects land before the next step.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> labels(Device device) {
        List<String> labels = new ArrayList<>();
        for (DButton button : device.buttons) {
            labels.add(button.buttonLabel);
        }
        return labels;
    }

    @Test
    public void aRenamedRecolouredButtonAndNewColumnsAreShownAndSaved() {
        EditLayoutActivity editor = openEditor();

        findByText(editor.findViewById(R.id.edit_layout_container), "Power").performClick();
        List<EditText> fields = dialogFields();
        // Field 0 holds the label and field 3 the background colour as hex ARGB text: "FF008000"
        // is expected to be saved as 0xFF008000.
        fields.get(0).setText("On");
        fields.get(3).setText("FF008000");
        press(AlertDialog.BUTTON_POSITIVE);
        shadowOf(editor).clickMenuItem(R.id.action_bar_edit);
        // Prepends "1" to the columns value already in the field; the assertion of 12 below means
        // the field held "2".
        dialogFields().get(1).getText().insert(0, "1");
        press(AlertDialog.BUTTON_POSITIVE);
        shadowOf(editor).clickMenuItem(R.id.action_bar_ok);
        // Confirming with OK must finish the editor before the main activity comes back.
        assertTrue(editor.isFinishing());
        backToMain();

        Device saved = new DeviceStore(context).loadDevices().get(0);
        assertEquals(12, saved.columns);
        assertEquals("On", saved.buttons.get(0).buttonLabel);
        assertEquals(0xFF008000, saved.buttons.get(0).backgroundColor);
        assertTrue(shownTexts(main.get().findViewById(R.id.viewpager)).contains("On"));
    }

    @Test
    public void buttonsAreAddedRemovedAndMoved() {
        EditLayoutActivity editor = openEditor();
        View container = editor.findViewById(R.id.edit_layout_container);

        shadowOf(editor).clickMenuItem(R.id.action_bar_add);
        dialogFields().get(0).setText("Vol +");
        press(AlertDialog.BUTTON_POSITIVE);
        findByText(container, "Mute").performClick();
        // The neutral button on an existing button's dialog removes it, which is why "Mute" is
        // missing from the expected order.
        press(AlertDialog.BUTTON_NEUTRAL);
        View dragged = findByText(container, "Vol +");
        // A drop event carrying the dragged "Vol +" view as local state, dispatched onto "Power",
        // so "Vol +" is expected to move in front of "Power".
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build();
        findByText(container, "Power").dispatchDragEvent(drop);
        shadowOf(editor).clickMenuItem(R.id.action_bar_ok);
        backToMain();

        assertEquals(Arrays.asList("Vol +", "Power", "Input"), labels(new DeviceStore(context).loadDevices().get(0)));
        // Checked in the live activity as well as in storage, so the main screen must pick up the
        // reordered device when it resumes.
        assertEquals(Arrays.asList("Vol +", "Power", "Input"), labels(main.get().getCurrentDevice()));
    }

    @Test
    public void backKeepsTheOldDevice() {
        EditLayoutActivity editor = openEditor();

        findByText(editor.findViewById(R.id.edit_layout_container), "Power").performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        // Leaving with back discards the removal made in the editor: both storage and the shown
        // device keep all three buttons, and the pager still has exactly one tab.
        editor.onBackPressed();
        backToMain();

        assertEquals(Arrays.asList("Power", "Mute", "Input"), labels(main.get().getCurrentDevice()));
        assertEquals(Arrays.asList("Power", "Mute", "Input"), labels(new DeviceStore(context).loadDevices().get(0)));
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}

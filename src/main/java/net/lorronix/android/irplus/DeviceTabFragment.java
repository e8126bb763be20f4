/*
 * Builds one pager page: either a device's remote buttons or, when the activity has no devices, an
 * add-device screen with info buttons suited to the app flavor. newInstance stores the device in
 * the fragment arguments and onCreateView reads it back. ButtonLayoutBuilder receives a touch
 * listener that sends commands through the activity's shared pressState and taskQueue. A press
 * starts a TransmitTask at once; releasing stops the tasks and may send once more, while sliding
 * off the button or a cancel stops them.
 */
package net.lorronix.android.irplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.theme.ThemeManager;
import net.lorronix.android.irplus.userinterface.ButtonLayoutBuilder;
import net.lorronix.android.irplus.userinterface.StringIds;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

public class DeviceTabFragment extends Fragment {
    /**
     * The device may be null, as it is for the placeholder page; keeping it in the arguments
     * Bundle lets the fragment be recreated with it, which is why Device has to be Serializable.
     */
    public static DeviceTabFragment newInstance(Device commandDevice) {
        Bundle args = new Bundle();
        DeviceTabFragment fragment = new DeviceTabFragment();
        args.putSerializable(AppFlavor.EXTRA_DEVICE, commandDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainTabbedActivity activity = (MainTabbedActivity) getActivity();
        // getActivity returns null when the fragment is not attached, and no view is made then.
        if (activity == null) {
            return null;
        }
        // This choice rests on the activity's device list, not on the device held in the
        // arguments.
        if (activity.userInterface.getDevices().isEmpty()) {
            View view = inflater.inflate(R.layout.no_device_layout, container, false);
            view.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().backgroundColor);
            Button bt_add = view.findViewById(R.id.add_device_button);
            ViewUtils.setIcon(bt_add, StringIds.iconAdd);
            Button bt_inf = view.findViewById(R.id.flavor_info_noir);
            ViewUtils.setIcon(bt_inf, StringIds.iconInfo);
            Button bt_inf_a = view.findViewById(R.id.flavor_info_audio);
            ViewUtils.setIcon(bt_inf_a, StringIds.iconAudio);
            Button bt_inf_b = view.findViewById(R.id.flavor_info_bluetooth);
            ViewUtils.setIcon(bt_inf_b, StringIds.iconBluetooth);
            Button bt_inf_w = view.findViewById(R.id.flavor_info_wlan);
            ViewUtils.setIcon(bt_inf_w, StringIds.iconWlan);
            bt_add.setOnClickListener(v -> {
                activity.drawerMenu.openAddDeviceActivity();
            });
            // The integrated blaster text is the default, and the audio and network branches
            // replace it. If app_name matches none of the three flavors, every info button keeps
            // its layout visibility and gets no link.
            TextView t_inf = view.findViewById(R.id.flavor_info_panel_infotext);
            t_inf.setText(getResources().getString(R.string.integrated_blaster_mode));
            // Integrated flavor: only the general info button stays, linked to
            // AppFlavor.INFO_BLASTER.
            if (view.getContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_INTEGRATED)) {
                bt_inf_a.setVisibility(View.GONE);
                bt_inf_w.setVisibility(View.GONE);
                bt_inf_b.setVisibility(View.GONE);
                ViewUtils.setUrlClickListener(bt_inf, AppFlavor.INFO_BLASTER);
                bt_inf.setVisibility(View.VISIBLE);
            }
            // Audio flavor: the audio button keeps its layout visibility and is linked to the same
            // INFO_BLASTER target, while the other three are hidden.
            if (view.getContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_AUDIO)) {
                ViewUtils.setUrlClickListener(bt_inf_a, AppFlavor.INFO_BLASTER);
                t_inf.setText(getResources().getString(R.string.audio_encoder_mode));
                bt_inf_w.setVisibility(View.GONE);
                bt_inf_b.setVisibility(View.GONE);
                bt_inf.setVisibility(View.GONE);
            }
            // Network flavor: the WLAN and Bluetooth buttons keep their layout state and each gets
            // its own info link.
            if (view.getContext().getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_NETWORK)) {
                ViewUtils.setUrlClickListener(bt_inf_w, AppFlavor.INFO_WLAN);
                ViewUtils.setUrlClickListener(bt_inf_b, AppFlavor.INFO_BLUETOOTH);
                t_inf.setText(getResources().getString(R.string.network_client_mode));
                bt_inf_a.setVisibility(View.GONE);
                bt_inf.setVisibility(View.GONE);
            }
            return view;
        }
        View view = inflater.inflate(R.layout.remote_tab_layout, container, false);
        view.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().backgroundColor);
        final ScrollView buttonScrollView = view.findViewById(R.id.buttonScrollView);
        // May be null, because newInstance accepts a null device.
        final Device commandDevice = (Device) this.getArguments().getSerializable(AppFlavor.EXTRA_DEVICE);

        if (activity.userInterface.getDevices() != null) {
            // buildButtonLayout returns a holder whose layout field is the view put into the
            // scroll view; the touch listener built for this page's device is passed along.
            buttonScrollView.addView(ButtonLayoutBuilder.buildButtonLayout(activity,
                    commandDevice, activity.activityConfigurator,
                    createTouchListener(activity, commandDevice),
                    null).layout);
        }
        return view;
    }

    /**
     * pressState and taskQueue belong to the activity and are shared by every page, so a press on
     * any tab updates the same state.
     */
    private View.OnTouchListener createTouchListener(final MainTabbedActivity activity, final Device device) {
        return (view, aEvent) -> {
            switch (aEvent.getAction()) {
                // The button's DBUTTON_TRANSFER tag is sent together with the device. Returning
                // false here and below leaves the event unconsumed, so the view's own touch
                // handling also runs.
                case MotionEvent.ACTION_DOWN:
                    activity.pressState.pressed = true;
                    activity.pressState.pressStartTime = System.currentTimeMillis();
                    TransmitTask initTask = new TransmitTask(activity, activity.pressState);
                    activity.taskQueue.add(initTask);
                    initTask.execute(device, view.getTag(R.id.DBUTTON_TRANSFER));
                    return false;
                case MotionEvent.ACTION_UP:
                    view.performClick();
                    activity.pressState.pressed = false;
                    // When the queued tasks are repeating the held command, releasing only stops
                    // them and sends nothing more.
                    if (activity.taskQueue.isRepeating()) {
                        activity.taskQueue.stopAll();
                        break;
                    }
                    activity.taskQueue.stopAll();
                    // A short tap inside the button sends the command once
                    if ((activity.taskQueue.tasks.size() == 0) && (ViewUtils.isPointInView(view, aEvent.getRawX(), aEvent.getRawY()))) {
                        TransmitTask task = new TransmitTask(activity, activity.pressState, true);
                        activity.taskQueue.add(task);
                        task.execute(device, view.getTag(R.id.DBUTTON_TRANSFER));
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Moving within the button keeps the press going, while sliding off it ends
                    // the press and stops the tasks, just as a cancel does.
                    if (ViewUtils.isPointInView(view, aEvent.getRawX(), aEvent.getRawY())) {
                        return false;
                    }
                    activity.pressState.pressed = false;
                    activity.taskQueue.stopAll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activity.pressState.pressed = false;
                    activity.taskQueue.stopAll();
                    break;
                default:
                    break;
            }
            return false;
        };
    }
}

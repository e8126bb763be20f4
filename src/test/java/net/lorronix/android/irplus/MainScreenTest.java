/*
 * Robolectric checks of what the main activity shows right after launch. On a first start with no
 * devices it shows the add-device page, this build's info panel and an ad banner. A record written
 * to noads.db before launch hides the banner. Saved devices become pager tabs, and the rooms
 * drawer lists a global section followed by each room and its devices.
 */
package net.lorronix.android.irplus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irpluslan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    @Test
    public void firstStartShowsTheEmptyStatePageAndTheBanner() {
        MainTabbedActivity activity = launch().get();

        // With no devices saved, the empty-state page with the add-device button is expected to be
        // visible.
        View page = activity.findViewById(R.id.add_device_button);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The expected info panel for this build: the network client text, with the WLAN and
        // Bluetooth items shown and the audio and no-IR items gone.
        assertEquals(activity.getString(R.string.network_client_mode),
                ((TextView) activity.findViewById(R.id.flavor_info_panel_infotext)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flavor_info_wlan).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flavor_info_bluetooth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flavor_info_audio).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flavor_info_noir).getVisibility());
        LinearLayout ad = activity.findViewById(R.id.ad_linear_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The banner is expected to be an AdView added as the layout's first child.
        assertTrue(ad.getChildAt(0) instanceof AdView);
    }

    @Test
    public void theNoAdsRecordHidesTheBanner() {
        // Writes an Object array holding true to noads.db before launch, so the activity finds the
        // record when it starts.
        new net.lorronix.android.irplus.loader.DeviceStore(context).writeObjectArrayFile(new Object[]{true}, "noads.db");
        MainTabbedActivity activity = launch().get();

        assertEquals(View.GONE, activity.findViewById(R.id.ad_linear_layout).getVisibility());
    }

    @Test
    public void savedDevicesShowAsTabsWithTheirButtonsAndRoomsInTheDrawer() {
        saveDevices(device("TV", "Living room", IRCodeFormat.PRONTO_HEX, "Power", "0000 006D 0000 0002 0010 0010 0010 0100"),
                device("Lamp", "Bedroom", IRCodeFormat.HTTP_GET, "On", "http://127.0.0.1/on", "Off", "http://127.0.0.1/off"));
        MainTabbedActivity activity = launch().get();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("TV", pager.getAdapter().getPageTitle(0));
        // An empty current room goes with the global list being open at launch, even though both
        // devices have rooms.
        assertEquals("", activity.getCurrentRoom());
        assertTrue(shownTexts(pager).contains("Power"));
        pager.setCurrentItem(1);
        // Idling after switching tabs lets the second page's buttons get built before their texts
        // are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shownTexts(pager).containsAll(java.util.Arrays.asList("On", "Off")));

        ListView rooms = activity.findViewById(R.id.roomsDrawerListView);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            entries.add(((DrawerItem) rooms.getAdapter().getItem(i)).name);
        }
        // The global header and every device come first, then each room header followed by its
        // devices. Bedroom comes before Living room although TV, saved first, is in Living room.
        assertEquals(java.util.Arrays.asList(activity.getString(R.string.room_management_global), "TV", "Lamp",
                "Bedroom", "Lamp", "Living room", "TV"), entries);
    }
}

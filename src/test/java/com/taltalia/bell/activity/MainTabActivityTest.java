/*
 * Checks that a device stored in tb_device shows in the main list and that tapping it opens
 * ConfigActivity with that row. The row is written and the helper closed before the activity is
 * built, so the activity reads it when it is created. The list's first item is expected to be a
 * TextView holding the stored name, and the started intent carries the row as the serializable map
 * "dev_info".
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.simaran.smartvdp.R;
import com.taltalia.bell.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void listsStoredDevicesAndOpensTheTappedOne() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.execute("insert into tb_device (_name,_gid,_username,_passwd,_reserve1) values (?,?,?,?,?)",
                new Object[]{"Front door", "GL0019A001", "admin", "admin", "G0019"});
        db.close();

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_devices);
        // The list gets a size and bounds before its first item is read and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Front door", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read back as a HashMap, so the row keeps its column names as keys, such as
        // "_gid".
        assertEquals("GL0019A001", ((HashMap<?, ?>) next.getSerializableExtra("dev_info")).get("_gid"));
    }
}

/*
 * Lists the stored devices and opens their settings, the add-device list or the about screen.
 * initViews binds the ListView and its empty view, and initListeners relies on that field.
 * onResume rebuilds the list from tb_device every time the screen returns, so changes made on
 * other screens show up. The devices field is shared between onResume and the click handler, which
 * indexes it by row position.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.db.DbHelper;
import com.simaran.smartvdp.R;

import java.util.HashMap;
import java.util.List;

/**
 * The start: lists the stored devices by name; a tap opens the device's settings.
 */
public class MainTabActivity extends BaseActivity {
    private ListView deviceList;
    private List<HashMap<String, Object>> devices;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void initViews() {
        deviceList = findViewById(R.id.lv_devices);
        deviceList.setEmptyView(findViewById(R.id.tv_no_device));
    }

    @Override
    protected void initListeners() {
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainTabActivity.this, ConfigActivity.class);
                // position matches devices because the adapter was built from this same list; the
                // row map travels as a Serializable extra.
                intent.putExtra("dev_info", devices.get(position));
                startActivity(intent);
            }
        });
        findViewById(R.id.bt_add_device).setOnClickListener(v -> startActivity(new Intent(this, AddListActivity.class)));
        findViewById(R.id.bt_about).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DbHelper db = new DbHelper(this);
        // Ordered by the autoincrement _id, so devices appear in the order they were added; the
        // database is closed once the rows are copied into maps.
        devices = db.query("select * from tb_device order by _id", null);
        db.close();
        deviceList.setAdapter(new SimpleAdapter(this, devices, android.R.layout.simple_list_item_1,
                new String[]{"_name"}, new int[]{android.R.id.text1}));
    }
}

/*
 * Sets the cloudorder.location system property to a latitude, longitude, city and address before
 * building LocationActivity. The picker must show that address, and confirming must return it as
 * the activity result with type 2. The property is cleared after each test so it cannot carry over
 * into others.
 */
package com.evvetra.cloudorder.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.location.LocationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The map picker: the device's location is shown and confirming returns it to the dealer form. */
public class LocationPickerTest extends AppTestSupport {

    @After
    public void clearLocation() {
        System.clearProperty("cloudorder.location");
    }

    @Test
    public void pickerReturnsTheDevicesLocation() {
        System.setProperty("cloudorder.location", "30.274084,120.155070,杭州市,浙江省杭州市西湖区文三路1号");
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
        TextView now = picker.findViewById(R.id.now_location);
        waitFor(() -> "浙江省杭州市西湖区文三路1号".equals(now.getText().toString()));
        picker.findViewById(R.id.rl_sure).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, result.getIntExtra("type", 0));
        // The latitude is compared with a tolerance of 1e-6, which matches the six decimal places
        // in the property.
        assertEquals(30.274084, result.getDoubleExtra("lat", 0), 1e-6);
        assertEquals("浙江省杭州市西湖区文三路1号", result.getStringExtra("addr"));
    }
}

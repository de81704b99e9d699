package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void idsOfRJavaResolveInThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("47", context.getString(R.string.service_id));
        assertEquals("false", context.getString(R.string.test_mode));
        assertEquals(7, context.getResources().getStringArray(R.array.ages_choice).length);
        View main = LayoutInflater.from(context).inflate(R.layout.main, null);
        assertNotNull(main);
    }
}

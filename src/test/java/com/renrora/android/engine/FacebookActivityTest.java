package com.renrora.android.engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.facebook.android.LoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

    @Test
    public void theFacebookAndCommentScreensAreDeclaredAndShowTheirForms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getPackageManager().getActivityInfo(new ComponentName(app, FacebookActivity.class), 0);
        app.getPackageManager().getActivityInfo(new ComponentName(app, CommentNewActivity.class), 0);

        Intent intent = new Intent(app, FacebookActivity.class).putExtra("message", "Bonjour");
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
        assertTrue(facebook.findViewById(R.id.login) instanceof LoginButton);
        assertNotNull(Robolectric.buildActivity(CommentNewActivity.class).setup().get().findViewById(R.id.etItemTitle));
    }
}

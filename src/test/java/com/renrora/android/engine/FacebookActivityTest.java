/*
 * Checks that the Facebook screen and the comment screen are declared and inflate their layouts.
 * It then checks that the Facebook post button sends the message passed as the intent's "message"
 * extra. The post is seen only through the log lines written under the "Facebook" tag.
 */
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

    @Test
    public void theFacebookAndCommentScreensAreDeclaredAndFacebookPostsTheMessageGiven() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws NameNotFoundException for an undeclared activity, which fails the
        // test, so no assertion is needed here.
        app.getPackageManager().getActivityInfo(new ComponentName(app, FacebookActivity.class), 0);
        app.getPackageManager().getActivityInfo(new ComponentName(app, CommentNewActivity.class), 0);

        Intent intent = new Intent(app, FacebookActivity.class).putExtra("message", "Bonjour");
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
        // The login view must be the Facebook SDK's LoginButton.
        assertTrue(facebook.findViewById(R.id.login) instanceof LoginButton);
        assertNotNull(Robolectric.buildActivity(CommentNewActivity.class).setup().get().findViewById(R.id.etItemTitle));

        facebook.findViewById(R.id.btnFacebookPost).performClick();
        String posted = "";
        // Polls up to 100 times at 20 ms, about two seconds, until the latest Facebook log line
        // mentions POST.
        for (int i = 0; i < 100 && !posted.contains("POST"); i++) {
            Thread.sleep(20); // the request runs on a thread of its own
            // Only the last message logged under the tag is kept after each pass.
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Facebook")) posted = log.msg;
        }
        // The failure message shows the last log line seen, which helps when the text differs.
        assertTrue(posted, posted.contains("message=Bonjour"));
    }
}

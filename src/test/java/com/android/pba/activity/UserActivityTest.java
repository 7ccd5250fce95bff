package com.android.pba.activity;

import android.content.Intent;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The older user page (search users, honour lists, nail art, the beautician list): a member's header over her posts. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends AppTest {

    @Test
    public void theMembersPostsShowUnderHerHeaderOnOpening() throws Exception {
        // the lists open it with the member's id
        UserActivity page = show(Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("member", "2")));
        settle(2000);
        List<String> posts = texts(page.findViewById(R.id.pull_refresh_list_dynamic));
        assertTrue(posts.toString(), posts.contains("今天试了新面膜，皮肤好水润～"));
    }
}

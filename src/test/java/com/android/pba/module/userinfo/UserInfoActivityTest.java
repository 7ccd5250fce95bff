/*
 * Checks the profile editor against the test server. The cached "mine" object, parsed from the
 * server's own info reply, fills the fields. A nickname edited on ModifyUserInfoActivity comes
 * back trimmed through the activity result and is saved along with a new signature, then both are
 * read back. A blank nickname is refused. A freshly registered member can save a signature alone,
 * and a photo placed in UIApplication.mInfoPhoto is uploaded and read back as an image address
 * that loads. The birthday picker opens with no cached profile. myInfo fetches the member's info
 * by waiting on the request's callback; it both seeds the cache and verifies what was saved.
 */
package com.android.pba.module.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile editor shows the member's data; a nickname edited on its own screen and a
 * new signature are saved with the rest and read back from the server; so is a just registered
 * member's signature alone, and an uploaded avatar, as an address that loads.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends AppTest {

    @Test
    public void editedNicknameIsSavedAndReadBack() throws Exception {
        login();
        // The cache is filled from the server's reply before the activity is built, and the field
        // assertions below expect the values from that reply.
        UIApplication.getInstance().getObjMap().put("mine", new Gson().fromJson(myInfo(), Mine.class));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("小美", text(info, R.id.tv_user_nickname));
        assertEquals(PHONE, text(info, R.id.tv_user_account));
        assertEquals("1995-05-20", text(info, R.id.tv_user_birthday));
        assertEquals("女", text(info, R.id.tv_user_gender));
        assertEquals("爱美食也爱美妆", text(info, R.id.tv_user_signature));

        info.findViewById(R.id.ll_user_nickname).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        // The edit screen is given the current nickname through the EDIT_CONTENT extra.
        assertEquals("小美", edit.getStringExtra(ModifyUserInfoActivity.EDIT_CONTENT));
        ModifyUserInfoActivity modify = Robolectric.buildActivity(ModifyUserInfoActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.edit_nickname)).setText(" 小美美 ");
        modify.findViewById(R.id.header_menu).performClick();
        assertTrue(modify.isFinishing());
        // Robolectric does not pass results between activities, so the modify screen's result
        // intent is fed to the editor by hand with RESULT_OK and the original request intent.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("小美美", text(info, R.id.tv_user_nickname));
        ((TextView) info.findViewById(R.id.tv_user_signature)).setText("今天也要好好护肤");

        info.findViewById(R.id.header_menu).performClick();
        until(info::isFinishing);
        assertEquals("完善资料成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        // Reading back through myInfo checks what the server stored, not only what the screen
        // shows.
        Mine saved = new Gson().fromJson(myInfo(), Mine.class);
        assertEquals("小美美", saved.getMember_nickname());
        assertEquals("今天也要好好护肤", saved.getSignature());
    }

    @Test
    public void emptyNicknameIsNotSaved() throws Exception {
        login();
        UIApplication.getInstance().getObjMap().put("mine", new Gson().fromJson(myInfo(), Mine.class));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((TextView) info.findViewById(R.id.tv_user_nickname)).setText(" ");
        info.findViewById(R.id.header_menu).performClick();
        assertEquals("昵称请一定要填!", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void newMemberSavesHerSignatureAlone() throws Exception {
        // Tag 1 opens the register tab. The new phone is registered with the accepted code "8888",
        // after a settle that lets the code request finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class).putExtra("tag", 1);
        LoginAndRegisterActivity register = Robolectric.buildActivity(LoginAndRegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.register_name_edit)).setText("13600000000");
        register.findViewById(R.id.get_again).performClick();
        settle(1000);
        ((EditText) register.findViewById(R.id.code_input)).setText("8888");
        ((EditText) register.findViewById(R.id.register_pwd_edit)).setText(PASSWORD);
        register.findViewById(R.id.register_btn).performClick();
        until(register::isFinishing);
        // After logging in as the new phone, the cache is refilled from her own info, so only the
        // signature differs from what the server already holds.
        login("13600000000");
        UIApplication.getInstance().getObjMap().put("mine", new Gson().fromJson(myInfo(), Mine.class));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((TextView) info.findViewById(R.id.tv_user_signature)).setText("新人报到");
        info.findViewById(R.id.header_menu).performClick();
        until(info::isFinishing);
        assertEquals("完善资料成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新人报到", new Gson().fromJson(myInfo(), Mine.class).getSignature());
    }

    @Test
    public void uploadedAvatarIsReadBackAsAnAddressThatLoads() throws Exception {
        login();
        UIApplication.getInstance().getObjMap().put("mine", new Gson().fromJson(myInfo(), Mine.class));
        // The temporary file receives the picture, and the upload reads it through the Photo's
        // path.
        File picture = File.createTempFile("avatar", ".jpg");
        takePhoto(picture);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the upload keeps its copy
        // The static mInfoPhoto is set before the activity is built, and it is what makes the save
        // carry an avatar.
        UIApplication.mInfoPhoto = new Photo("1", picture.getPath(), "", "", "30", "40", "", true);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.header_menu).performClick();
        until(info::isFinishing);
        assertEquals("完善资料成功", ShadowToast.getTextOfLatestToast());

        // after a restart the member is read from the server: her avatar is the image host's address
        String avatar = new Gson().fromJson(myInfo(), Mine.class).getAvatar();
        // The avatar must be an address under the server named by the "pba.server" system
        // property. The failure message is the address itself.
        assertTrue(avatar, avatar.startsWith(System.getProperty("pba.server") + "/"));
        // ImageIO.read returns null for data it cannot decode, so a non-image reply fails here
        // with an exception instead of a wrong width.
        assertEquals(40, ImageIO.read(new URL(avatar + "!appavatar")).getWidth());
    }

    @Test
    public void birthdayPickerOpensWithoutACachedProfile() throws Exception {
        login();
        // Removing "mine" starts the editor with no cached profile, and the birthday row must
        // still open its dialog.
        UIApplication.getInstance().getObjMap().remove("mine");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_user_birthday).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The member as the server keeps it now. */
    private static String myInfo() throws Exception {
        // A one-element array lets the anonymous listener store the reply, since locals captured
        // by it must be effectively final.
        final String[] reply = new String[1];
        // Only a success listener is given, so a failed request never fills reply.
        VolleyManager.getInstance().post("http://app.example/api/my/info/v/2/", null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }
        }, null, null);
        until(() -> reply[0] != null);
        return reply[0];
    }
}

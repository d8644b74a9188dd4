package com.elrotro.mgarden;


import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.access.MainGame;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.mgarden.utils.PreferencesUtils;
import com.elrotro.mgarden.utils.bridge.KeyboardManager;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubs.device.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The session (UserInfo, logout), the asset manager and the keyboard bridge, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Built on the launched activity in start() and shared by each test to pump frames.
     */
    private Screen screen;

    @Before
    public void start() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        screen = new Screen(launcher);
        // A first frame lets libGDX create MainGame and its first stage before any test calls
        // currentStage().
        screen.frame(100);
    }

    @Test
    public void sessionIsSavedAndRestored() {
        UserInfo user = new UserInfo();
        user.setUid("7");
        user.setToken("tk");
        user.setSex(1);
        // Init, dispose, then init with null: the asserted values cannot come from the passed
        // object, so this checks the restore from stored data.
        UserInfo.init(user);
        UserInfo.dispose();
        UserInfo.init(null);
        assertEquals("7", UserInfo.get().getUid());
        assertEquals("tk", UserInfo.get().getToken());
        assertEquals(1, UserInfo.get().getSex());
        // The token is also expected in the Android preferences under SP_TOKEN_KEY, read back
        // through PreferencesUtils.
        assertEquals("tk", PreferencesUtils.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));
    }

    @Test
    public void logoutClearsTheSessionAndShowsLogin() {
        UserInfo user = new UserInfo();
        user.setUid("7");
        user.setToken("tk");
        UserInfo.init(user);
        // After logout the UserInfo instance stays but holds no token.
        MGardenApplication.instance.logout();
        assertNull(UserInfo.get().getToken());
        // Both stores are checked: the libGDX "user" preferences and the Android key.
        assertFalse(Gdx.app.getPreferences("user").contains("token"));
        assertNull(PreferencesUtils.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));
        // The switch to the login stage is animated, so frames of 50 are pumped, at most 200
        // times, until it is current; the assertSame below fails if it never arrives.
        for (int i = 0; i < 200 && MainGame.get().currentStage() != MainGame.get().loginStage; i++) {
            screen.frame(50);
        }
        assertSame(MainGame.get().loginStage, MainGame.get().currentStage());
    }

    @Test
    public void assetsLoadOnDemandAndByDirectory() {
        // get loads a single file on demand and returns a texture whose width is already known.
        Texture texture = Assets.get().get("common/ic_loading.png");
        assertTrue(texture.getWidth() > 0);
        // addDir takes the resource class R.parents: contains turns true at once, isLoaded only
        // after finishLoading, and removeDir drops the entry again.
        Assets.get().addDir(R.parents.class);
        assertTrue(Assets.get().contains(R.parents.USER_ATLAS));
        Assets.get().finishLoading();
        assertTrue(Assets.get().isLoaded(R.parents.USER_ATLAS));
        Assets.get().removeDir(R.parents.class);
        assertFalse(Assets.get().contains(R.parents.USER_ATLAS));
    }

    @Test
    public void keyboardLiftsTheFocusedFieldAboveIt() {
        BaseStage stage = MainGame.get().currentStage();
        Actor field = new Actor();
        // Worked example: the field's bottom is at y 50 and the keyboard top is at 400, so the
        // root is expected to rise by 400 - 50 = 350, within a tolerance of 1.
        field.setBounds(100, 50, 200, 40);
        stage.addActor(field);
        stage.setKeyboardFocus(field);
        KeyboardManager.get().getKeyboardListener().onKeyboardChanged(true, 400);
        screen.frame(20);
        assertEquals(350, stage.getRoot().getY(), 1);
        // Closing the keyboard brings the root back to exactly 0; the 800 height does not matter
        // here.
        KeyboardManager.get().getKeyboardListener().onKeyboardChanged(false, 800);
        screen.frame(20);
        assertEquals(0, stage.getRoot().getY(), 0);
    }
}

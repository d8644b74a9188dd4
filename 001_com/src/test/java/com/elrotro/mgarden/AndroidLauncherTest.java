/*
 * Checks the launch sequence: the first frame shows LogoStage, and LoginStage follows without
 * input. After that first check, the test pumps frames of 50 ms until LoginStage appears or 300
 * frames have passed, then asserts that it is current.
 */
package com.elrotro.mgarden;


import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.login.LoginStage;
import com.elrotro.mgarden.stages.other.LogoStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubs.device.Screen;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void logoVideoThenLoginStage() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        Screen screen = new Screen(launcher);
        screen.frame(100);
        assertTrue(MainGame.get().currentStage() instanceof LogoStage);
        for (int i = 0; i < 300 && !(MainGame.get().currentStage() instanceof LoginStage); i++) {
            screen.frame(50);
        }
        assertTrue(MainGame.get().currentStage() instanceof LoginStage);
    }
}

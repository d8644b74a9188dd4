package com.elrotro.mgarden.stages.login;

import android.os.Looper;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.ShadowSoLoader;
import com.elrotro.mgarden.access.MainGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.device.Screen;
import stubs.server.GardenServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class RegisterGroupTest {
    private Screen screen;
    private RegisterGroup group;

    private void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(30);
            screen.frame(30);
        }
        assertEquals(true, done.call());
    }

    private <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private void tap(String name) throws Exception {
        Actor actor = field(group, name);
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(v);
        actor.getStage().touchDown((int) v.x, (int) v.y, 0, 0);
        actor.getStage().touchUp((int) v.x, (int) v.y, 0, 0);
    }

    @Test
    public void newUsersPhoneShowsOnTheProfileForm() throws Exception {
        GardenServer server = GardenServer.start();
        try {
            AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime()));
            screen = new Screen(launcher);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return MainGame.get().currentStage() instanceof LoginStage;
                }
            });
            final LoginStage stage = (LoginStage) MainGame.get().currentStage();
            group = stage.registerGroup;
            stage.showGroup(group);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return group.getActions().size == 0;
                }
            });
            final String phone = "13900000077";
            ((TextField) field(group, "tfTelephone")).setText(phone);
            tap("btnIdentify");
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return GardenServer.lastSms(phone) != null;
                }
            });
            ((TextField) field(group, "tfIdentify")).setText(GardenServer.lastSms(phone));
            ((TextField) field(group, "tfPassword")).setText("secret1");
            ((TextField) field(group, "tfPwdConfirm")).setText("secret1");
            ((Button) field(group, "btnAgreement")).setChecked(true);
            tap("btnRegister");
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return stage.userdataGroup.getStage() != null && stage.userdataGroup.getActions().size == 0;
                }
            });
            assertEquals(phone, ((Label) field(stage.userdataGroup, "labTelephone")).getText().toString());
        } finally {
            server.close();
        }
    }
}

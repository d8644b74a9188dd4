/*
 * Checks how ClazzButton.refreshState picks its State from three inputs. The first is the class
 * info put into ClassManager under the button's id: pay, zip url and zip_update. The second is
 * whether a .dex file exists under the button's static folder. The third is the completion log.
 * The bare StageTestApp supplies the GL context for the spine and atlas the button is built from.
 * An AppManager proxy answers only getAbsPath.
 */
package com.elrotro.mgarden.stages.classes;

import android.app.Application;

import com.elrotro.mgarden.StageTestApp;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClazzButtonTest {
    /**
     * Each call replaces the EN info for the id, builds a fresh button named after it and returns
     * the state refreshState chose.
     */
    private ClazzButton.State state(String id, int pay, String zipUrl, int zipUpdate, Map<String, List<Map<String, String>>> log) {
        ClassResult.ClassInfo info = new ClassResult.ClassInfo();
        info.setIs_pay(pay);
        info.setZip_url(zipUrl);
        info.setZip_update(zipUpdate);
        ClassManager.get().getClassInfos(ClassManager.ClassType.EN).put(id, info);
        ClazzButton button = new ClazzButton(new SpineGroup("classes/enlish/anims/anniu.json"), 1, "EN", "classes/enlish/english.atlas", -37, 0, 1f);
        button.setName(id);
        button.refreshState(ClassManager.ClassType.EN, log);
        return button.getState();
    }

    @Test
    public void paidClassesUnlockOneAfterTheLastCompleted() throws Exception {
        StageTestApp.start();
        final String abs = System.getProperty("java.io.tmpdir") + "/clazz" + System.nanoTime() + "/";
        // Only the files folder is read here.
        Platform.get().setAppManager((AppManager) Proxy.newProxyInstance(AppManager.class.getClassLoader(), new Class<?>[]{AppManager.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Every method except getAbsPath returns null, so a call to a method that returns
                // a primitive would throw NullPointerException on unboxing.
                return method.getName().equals("getAbsPath") ? abs : null;
            }
        }));
        Map<String, String> done = new HashMap<String, String>();
        done.put("u_cls_id", "l00en001");
        done.put("u_cls_is_comp", "1");
        List<Map<String, String>> cls = new ArrayList<Map<String, String>>();
        cls.add(done);
        Map<String, List<Map<String, String>>> log = new HashMap<String, List<Map<String, String>>>();
        log.put("cls", cls);
        // ClazzButton takes its folder once per sandbox: from this proxy, or from an earlier test's app.
        Field dir = ClazzButton.class.getDeclaredField("dirPath");
        dir.setAccessible(true);
        // Only l00en002 gets a dex file, so it counts as downloaded and l00en003 does not.
        File dex = new File(dir.get(null) + "l00en002/l00en002.dex");
        dex.getParentFile().mkdirs();
        dex.createNewFile();

        // l00en001 is complete in the log, so l00en002 is next. Pay 0 gives UNBUY, an empty zip
        // url gives NOT_CAN_DOWNLOAD, and zip_update 0 or 1 gives LATEST or NOLATEST. l00en003,
        // with no dex and after an unfinished lesson, is locked. l00en001 with a null log is still
        // unlocked.
        assertEquals(ClazzButton.State.UNBUY, state("l00en002", 0, "z", 0, log));
        assertEquals(ClazzButton.State.NOT_CAN_DOWNLOAD, state("l00en002", 1, "", 0, log));
        assertEquals(ClazzButton.State.BUY_DOWNLOAD_UNLOCK_LATEST, state("l00en002", 1, "z", 0, log));
        assertEquals(ClazzButton.State.BUY_DOWNLOAD_UNLOCK_NOLATEST, state("l00en002", 1, "z", 1, log));
        assertEquals(ClazzButton.State.BUY_UNDOWNLOAD_LOCK, state("l00en003", 1, "z", 0, log));
        assertEquals(ClazzButton.State.BUY_UNDOWNLOAD_UNLOCK, state("l00en001", 1, "z", 0, null));
    }
}

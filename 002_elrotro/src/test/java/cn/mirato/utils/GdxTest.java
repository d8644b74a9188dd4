/*
 * Base for tests that need libGDX running without a screen or GPU. Its static block runs once,
 * when the first subclass is loaded: it moves user.home to a new temporary folder, starts a
 * headless application and installs a GL20 proxy, so shaders and GL objects can be created in
 * plain unit tests. The helpers then read the stage the current BaseScreen shows, tap an actor
 * with synthetic touch events, and turn matching garden.db rows into a string for assertEquals.
 */
package cn.mirato.utils;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

/**
 * Starts libGDX headless once, with a GL that does nothing but report shaders as compiled, and points
 * user.home (external storage: garden.db, preferences) at a temporary folder.
 */
public abstract class GdxTest {
    static {
        try {
            // Set before the application is built, because libGDX takes its external storage path
            // from user.home when it sets up file access.
            System.setProperty("user.home", Files.createTempDirectory("engine-test").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        new HeadlessApplication(new ApplicationAdapter() {
        });
        // Assigned after the application is built, so the proxy replaces anything the headless
        // backend puts in Gdx.gl.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, new InvocationHandler() {
            // Counter behind the fake object names, shared by every glGen and glCreate call.
            private int ids;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    // Argument 1 is the queried parameter and argument 2 the IntBuffer for the
                    // answer: 1 for compile or link status, so shaders count as built, and 0 for
                    // anything else, such as info log length.
                    int pname = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                }
                Class<?> type = method.getReturnType();
                if (type == int.class) {
                    // Each new object gets the next nonzero name (the first glCreateShader gets 1,
                    // the next glCreateProgram 2), since 0 stands for no object in GL.
                    return name.startsWith("glGen") || name.startsWith("glCreate") ? ++ids : 0;
                }
                // Strings such as info logs come back empty, booleans false, and void or object
                // results null.
                return type == boolean.class ? false : type == String.class ? "" : null;
            }
        });
    }

    /** The stage the lesson shows now. */
    protected static BaseStage shown() throws Exception {
        Field stage = BaseScreen.class.getDeclaredField("stage");
        // setAccessible lets the field be read whatever its declared access.
        stage.setAccessible(true);
        return (BaseStage) stage.get(BaseScreen.getScreen());
    }

    /** A tap on the actor: touch down then up. */
    protected static void click(Actor actor) {
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            // With touch focus off, listeners do not try to register focus with a stage, which
            // this event does not carry.
            event.setTouchFocus(false);
            actor.fire(event);
        }
    }

    /**
     * The given columns of the rows of a garden.db table of the class under test whose column key has the value.
     */
    protected static String rows(String table, String key, String value, String... columns) throws Exception {
        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // The finally block's commit ends this read-only transaction even if reading fails.
        db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
        try {
            ISqlJetCursor cursor = db.getTable(table).open();
            // Checked first because the do-while reads the current row before it moves on, and an
            // empty table has none.
            if (!cursor.eof()) {
                do {
                    // Besides the key match, the row's u_cls_id must equal the last folder of
                    // Resource.root; a root ending in ch3 keeps only rows with u_cls_id ch3.
                    if (value.equals(cursor.getString(key)) && new File(Resource.root).getName().equals(cursor.getString("u_cls_id"))) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>();
                        for (String column : columns) {
                            row.put(column, cursor.getValue(column));
                        }
                        rows.add(row);
                    }
                } while (cursor.next());
            }
            cursor.close();
        } finally {
            db.commit();
        }
        // With the LinkedHashMap keeping the columns in the order given, asking for name and score
        // yields text such as [{name=a, score=2}].
        return rows.toString();
    }
}

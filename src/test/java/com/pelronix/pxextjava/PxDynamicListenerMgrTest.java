/*
 * Checks that PxDynamicListenerMgr builds listener objects whose calls are forwarded to the native
 * engine. ShadowPxNative plays the native side: it records each forwarded call and supplies the
 * return value. Forwarded arguments are asserted as one string. Each argument is a type tag, a
 * colon and its value, and arguments are joined by "@|@". Objects are sent by index into a
 * separate array, with their JVM type names. The tests cover an interface, an abstract class, a
 * listener installed through a static setter, releasing a listener, and the encoding of each
 * argument type.
 */
package com.pelronix.pxextjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelronix.ShadowPxNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPxNative.class)
public class PxDynamicListenerMgrTest {

    /**
     * Mixes a void callback taking primitives, a string and an array with methods that return
     * boolean, char and String, one of which takes an object.
     */
    public interface Listener {
        void onEvent(boolean ok, int code, String msg, int[] ids);

        boolean check();

        char letter();

        String name(Object o);
    }

    /**
     * Only count is abstract. fixed has a body and must run locally.
     */
    public abstract static class AbstractListener {
        public abstract int count(String s);

        public int fixed() {
            return 7;
        }
    }

    public static class Host {
        /**
         * SetStaticListener is given this class and the setter name "setListener", and the test
         * then reads the listener it installed from this field.
         */
        static Listener sListener;

        static void setListener(Listener listener) {
            sListener = listener;
        }
    }

    @Test
    public void interfaceListenerReachesNative() {
        Listener listener = (Listener) PxDynamicListenerMgr.NewDynamicListener(Listener.class.getName(), "lsn");
        listener.onEvent(true, 5, "hi", new int[]{1, 2});
        assertEquals("lsn", ShadowPxNative.objName);
        assertEquals("onEvent", ShadowPxNative.funName);
        // count is the number of arguments, 4 here.
        assertEquals(4, ShadowPxNative.count);
        assertEquals("Z:true@|@I:5@|@L:hi@|@IA2:1,2", ShadowPxNative.params);

        ShadowPxNative.resultBoolean = true;
        assertTrue(listener.check());
        // A char result is taken from the numeric native result and narrowed to the char with that
        // code point.
        ShadowPxNative.resultNumber = 0x4e2d;
        assertEquals('\u4e2d', listener.letter());

        ShadowPxNative.resultString = "engine";
        Thread thread = new Thread();
        assertEquals("engine", listener.name(thread));
        // Non-string objects appear as O: with their index into objs. Their types go into objTypes
        // in slash-separated JVM form.
        assertEquals("O:0", ShadowPxNative.params);
        assertEquals(thread, ShadowPxNative.objs[0]);
        assertEquals("java/lang/Thread", ShadowPxNative.objTypes[0]);
        assertEquals(1, ShadowPxNative.objCount);
    }

    @Test
    public void abstractListenerForwardsOnlyAbstractMethods() {
        AbstractListener listener = (AbstractListener) PxDynamicListenerMgr.NewDynamicListener(AbstractListener.class.getName(), "abs");
        ShadowPxNative.resultNumber = 42;
        assertEquals(42, listener.count("a"));
        assertEquals("abs", ShadowPxNative.objName);
        assertEquals("L:a", ShadowPxNative.params);
        ShadowPxNative.funName = null;
        // fixed returns its own 7 without reaching native, which the funName reset to null
        // confirms.
        assertEquals(7, listener.fixed());
        assertNull(ShadowPxNative.funName);
        // A concrete class can't be proxied.
        assertNull(PxDynamicListenerMgr.NewDynamicListener(Host.class.getName(), "none"));
    }

    @Test
    public void staticListenerAndRelease() {
        // Builds a Listener proxy tagged "st" and hands it to Host.setListener.
        PxDynamicListenerMgr.SetStaticListener(Host.class.getName(), Listener.class.getName(), "setListener", "st");
        assertNotNull(Host.sListener);
        Host.sListener.onEvent(false, -1, "x", new int[0]);
        assertEquals("st", ShadowPxNative.objName);
        assertEquals("Z:false@|@I:-1@|@L:x@|@IA0:", ShadowPxNative.params);

        Object listener = PxDynamicListenerMgr.NewDynamicListener(Listener.class.getName(), "rel");
        ShadowLog.clear();
        // The first removal logs success. The second finds nothing and logs the error message
        // instead.
        PxDynamicListenerMgr.RemoveDxDynamicObj(listener);
        PxDynamicListenerMgr.RemoveDxDynamicObj(listener);
        String tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerMgr";
        assertTrue(ShadowLog.getLogsForTag(tag).get(0).msg.startsWith("RemoveDxDynamicObj success!"));
        assertEquals("RemoveDxDynamicObj error! ", ShadowLog.getLogsForTag(tag).get(1).msg);
    }

    @Test
    public void argumentSerialisationPerType() {
        // One value for each primitive type and its array, then a String[], an Integer[] and a
        // null.
        Object[] args = {
                new boolean[]{true, false}, (byte) -3, new byte[]{1, -1}, 'c', new char[]{'a', 'b'},
                (short) 9, new short[]{4}, 7L, new long[]{8L, 9L}, 1.5f, new float[]{2.5f}, 0.25, new double[]{3.0},
                new String[]{"a,b", "c"}, new Integer[]{1}, null};
        try {
            PxDynamicListenerProxy.globalInvoke("all", null,
                    Object.class.getMethod("equals", Object.class), args);
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
        assertEquals("ZA2:true,false@|@B:-3@|@BA2:1,-1@|@C:c@|@CA2:a,b@|@S:9@|@SA1:4@|@J:7@|@JA2:8,9"
                + "@|@F:1.5@|@FA1:2.5@|@D:0.25@|@DA1:3.0@|@LA2:a,b]|[c@|@O:0@|@L:15_error_type", ShadowPxNative.params);
        assertEquals("[Ljava/lang/Integer;", ShadowPxNative.objTypes[0]);
        // count includes all 16 arguments, the null among them.
        assertEquals(16, ShadowPxNative.count);
    }
}

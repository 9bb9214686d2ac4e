/*
 * Stand-in for the game's native side (stubs/, not the game's C++): the Shadow* classes here take
 * the place of every native method that the Java code calls. Each call is recorded here, with its
 * arguments and the thread it came on, in one list in call order, and logged.
 */
package gamenative;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class NativeCalls {

    public static final class Call {
        public final String name;
        public final Object[] args;
        public final String thread;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
            this.thread = Thread.currentThread().getName();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(render(args[i]));
            }
            return sb.append(") on ").append(thread).toString();
        }
    }

    private static final List<Call> sCalls = new ArrayList<>();

    static void record(String name, Object... args) {
        Call call = new Call(name, args);
        synchronized (sCalls) {
            sCalls.add(call);
            sCalls.notifyAll();
        }
        Log.i("native", call.toString());
    }

    public static List<Call> calls() {
        synchronized (sCalls) {
            return new ArrayList<>(sCalls);
        }
    }

    public static void clear() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }

    /** The first recorded call of that name, waiting up to timeoutMs for it; null if none came. */
    public static Call waitFor(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (sCalls) {
            while (true) {
                for (Call call : sCalls) {
                    if (call.name.equals(name)) {
                        return call;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                sCalls.wait(left);
            }
        }
    }

    /** Arrays element by element; the project's entry objects with their fields. */
    static String render(Object o) {
        if (o instanceof byte[]) {
            return "byte[" + ((byte[]) o).length + "]";
        }
        if (o instanceof Object[]) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (Object[]) o) {
                sb.append(sb.length() == 1 ? "" : ", ").append(render(e));
            }
            return sb.append(']').toString();
        }
        if (o == null || !(o.getClass().getName().startsWith("com.utils.GP") || o.getClass().getName().startsWith("com.google.android.gms.GP"))) {
            return String.valueOf(o);
        }
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('{');
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            try {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(f.getName()).append('=').append(render(f.get(o)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.append('}').toString();
    }
}

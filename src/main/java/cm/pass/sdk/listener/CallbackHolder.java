/*
 * Gives each thread a Callback read through getCallback; the private ThreadLocal starts at the
 * shared NO_OP, and nothing in the class sets another value.
 */
package cm.pass.sdk.listener;

public final class CallbackHolder {

    public static Callback getCallback() {
        return currentCallback.get();
    }

    private static ThreadLocal<Callback> currentCallback = new ThreadLocal<Callback>() {
        @Override
        protected Callback initialValue() {
            return createDefault();
        }

        // Runs lazily on a thread's first get, after class initialization, so NO_OP, which is
        // declared later, is already assigned.
        protected Callback createDefault() {
            return NO_OP;
        }
    };

    public static final Callback NO_OP = new Callback() {
        @Override
        public void invoke() {
            // nothing
        }
    };


    public interface Callback {
        void invoke();
    }

}

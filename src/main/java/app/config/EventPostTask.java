package app.config;

import app.event.AppEvent;

public final class EventPostTask implements Runnable {
    public static final EventPostTask instance = new EventPostTask();

    @Override // java.lang.Runnable
    public final void run() {
        // Each run posts a new AppEvent, so the shared instance keeps no state.
        n.a.a.c.b().f(new AppEvent());
    }
}

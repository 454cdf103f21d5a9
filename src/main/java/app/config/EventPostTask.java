package app.config;

import app.model.EventAutoStartDownload;

import org.greenrobot.eventbus.EventBus;

public final class EventPostTask implements Runnable {
    public static final EventPostTask instance = new EventPostTask();

    @Override // java.lang.Runnable
    public final void run() {
        // Each run posts a new EventAutoStartDownload, so the shared instance keeps no state.
        EventBus.getDefault().post(new EventAutoStartDownload());
    }
}

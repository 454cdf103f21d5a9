package app.model

/**
 * Posted on the EventBus to have the Download page look at the clipboard for a link.
 */
class EventAutoStartDownload

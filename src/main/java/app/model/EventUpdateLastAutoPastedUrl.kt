package app.model

/**
 * Posted on the EventBus when the last auto-pasted link changes; its subscriber reads no field.
 */
class EventUpdateLastAutoPastedUrl

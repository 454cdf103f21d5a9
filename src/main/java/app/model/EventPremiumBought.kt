package app.model

/**
 * Posted on the EventBus once premium is bought; the Download and Downloaded pages hide their ads.
 */
class EventPremiumBought

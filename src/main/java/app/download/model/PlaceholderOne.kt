/*
 * Empty class with no members, state or behaviour.
 */
package app.download.model

class PlaceholderOne

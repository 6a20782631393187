package app.event

/**
 *
 * @property url String
 * @property with String
 */
class UrlWith(val url: String, val with: String= "") {
}

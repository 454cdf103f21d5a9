package ads.platform

/**
 * Holds the placement identifiers for each ad format under one group name.
 */
data class AdPlacementGroupModel(
    var groupName: String,
    var interstitial: String,
    var rewarded: String,
    var banner: String,
    var mrec: String,
    var native: String,
    var appOpenAd: String
)

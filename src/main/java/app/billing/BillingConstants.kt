package app.billing

object BillingConstants {

  /** Product ids of the purchasable items. */
  var allTimeInAppSku = "all_time_inapp"
  /**
   * These are var, so the ids can be reassigned at runtime.
   */
  var yearlyPremiumSubsSku = "yearly_premium_subs"
  var monthlyPremiumSubsSku = "monthly_premium_subs"
}

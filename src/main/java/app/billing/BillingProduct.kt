/*
 * Value type for a purchasable product, with equality, hashing and text built from its id, type
 * and consumable flag.
 */
package app.billing

class BillingProduct(val productId: String, val productType: String, val consumable: Boolean) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BillingProduct) return false

    if (productId != other.productId) return false
    if (productType != other.productType) return false
    if (consumable != other.consumable) return false

    return true
  }

  override fun hashCode(): Int {
    var result = productId.hashCode()
    result = 31 * result + productType.hashCode()
    // The flag hashes as 1 or 0, so two products differing only in consumable get hash values one
    // apart.
    result = 31 * result + (if (consumable) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "BillingProduct(productId=$productId, productType=$productType, consumable=$consumable)"
  }
}

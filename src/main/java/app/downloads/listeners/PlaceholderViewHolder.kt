/*
 * Wraps a view in a BaseViewHolder without adding any behaviour.
 */
package app.downloads.listeners

import android.view.View

class PlaceholderViewHolder(v: View) : BaseViewHolder(v)

/*
 * Open RecyclerView holder that adds nothing itself; some holders in this package extend it.
 */
package app.downloads.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v)

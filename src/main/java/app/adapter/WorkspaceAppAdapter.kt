/*
 * Builds its rows entirely in code: a vertical root holding the category title and a container of
 * app lines. On each bind the container is emptied and refilled, with the apps split into
 * horizontal lines of equal-weight cells. Each cell is tagged with its app and forwards taps to
 * mClickListener.
 */
package app.adapter

import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import ak.im.sdk.manager.GlideImageManager
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The workspace: one row per category, its name over its apps laid out in defaultColumn columns
 * (icon over name). Each app's view carries the app as its tag and reports a tap to the click
 * listener.
 */
class WorkspaceAppAdapter(private val context: Context, categories: ArrayList<AKWorkspaceApplicationCategory>) :
    RecyclerView.Adapter<WorkspaceAppAdapter.CategoryHolder>() {

    /**
     * A copy of the categories passed in; refresh replaces its contents.
     */
    private val categories = ArrayList(categories)
    private var mClickListener: ((View) -> Unit)? = null

    class CategoryHolder(val root: LinearLayout, val title: TextView, val apps: LinearLayout) : RecyclerView.ViewHolder(root)

    /**
     * Cells read mClickListener at tap time, so a listener set after binding also reaches cells
     * already on screen.
     */
    fun setMClickListener(listener: (View) -> Unit) {
        mClickListener = listener
    }

    fun refresh(newCategories: ArrayList<AKWorkspaceApplicationCategory>) {
        categories.clear()
        categories.addAll(newCategories)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val title = TextView(context)
        title.setPadding(dp(16), dp(12), dp(16), dp(4))
        val apps = LinearLayout(context)
        apps.orientation = LinearLayout.VERTICAL
        root.addView(title)
        root.addView(apps)
        return CategoryHolder(root, title, apps)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.name
        // Cleared first because the holder may have shown another category, whose app views would
        // otherwise remain.
        holder.apps.removeAllViews()
        // A defaultColumn of zero or below falls back to 4 columns.
        val columns = if (category.defaultColumn > 0) category.defaultColumn else 4
        var line: LinearLayout? = null
        category.apps.forEachIndexed { i, app ->
            if (i % columns == 0) {
                line = LinearLayout(context).also {
                    it.orientation = LinearLayout.HORIZONTAL
                    it.weightSum = columns.toFloat()
                    holder.apps.addView(it)
                }
            }
            // line is never null here, since index 0 always opens a line first.
            line!!.addView(appView(app), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun appView(app: AKExternalApp): View {
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER_HORIZONTAL
        cell.setPadding(0, dp(8), 0, dp(8))
        val icon = ImageView(context)
        // A non-zero iconRes uses the bundled resource. Otherwise the image loads from iconUrl,
        // with the system default app icon as the fallback.
        if (app.iconRes != 0) {
            icon.setImageResource(app.iconRes)
        } else {
            GlideImageManager.getInstance().displayImage(app.iconUrl, android.R.drawable.sym_def_app_icon, icon)
        }
        cell.addView(icon, LinearLayout.LayoutParams(dp(40), dp(40)))
        val name = TextView(context)
        name.text = app.name
        name.gravity = Gravity.CENTER
        cell.addView(name)
        cell.tag = app
        cell.setOnClickListener { v -> mClickListener?.invoke(v) }
        return cell
    }

    /**
     * Converts dp to pixels for the current display and truncates to Int; for example, 16 dp at
     * density 2.0 gives 32 px.
     */
    private fun dp(v: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), context.resources.displayMetrics).toInt()
}

package com.bramerel.map.mapxusmap

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes

@Suppress("DEPRECATION")
class BramerelLogoView(context: Context) : RelativeLayout(context) {

    val logoLayout: RelativeLayout
    private val websiteLogo: View
    private val infoLogo: ImageView
    val openStreetMapLink: TextView

    /**
     * Built on the first showBottomPopup call, not at construction, so the popup is only inflated
     * once the info icon is tapped; later calls reuse the same window.
     */
    private val bottomPopupLazy = lazy {
        createPopupWindow(R.layout.bramerel_bottom_popup_window)
    }

    /**
     * Only toggles websiteLogo, and only when the value differs from the stored flag, so setting
     * the current value again does nothing.
     */
    var bramerelLogoEnabled: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    websiteLogo.visibility = View.VISIBLE
                } else {
                    websiteLogo.visibility = View.GONE
                }
            }
        }

    @Deprecated("")
    @set:Deprecated("")
    var collapseCopyright = false
        set(value) {
            // Sets visibility directly without updating bramerelLogoEnabled, so false shows the
            // website logo even when that flag is false.
            field = value
            if (value) {
                infoLogo.visibility = View.VISIBLE
                websiteLogo.visibility = View.GONE
                openStreetMapLink.visibility = View.GONE
            } else {
                infoLogo.visibility = View.GONE
                websiteLogo.visibility = View.VISIBLE
                openStreetMapLink.visibility = View.VISIBLE
            }

        }

    /**
     * Changes the logo's bottom padding, not a margin, and keeps the other three paddings.
     */
    private fun setLogoBottomMargin(bottom: Int) {
        websiteLogo.setPadding(
            websiteLogo.paddingLeft,
            websiteLogo.paddingTop,
            websiteLogo.paddingRight, bottom
        )
    }

    /**
     * Adds this view anchored bottom-start, with 20 px margins on start, end and bottom and none
     * on top.
     */
    fun attachTo(parentView: ViewGroup) {
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin = 20
        lp.setMargins(margin, 0, margin, margin)
        lp.gravity = Gravity.START or Gravity.BOTTOM
        parentView.addView(this, lp)
    }

    /**
     * Edits logoLayout's RelativeLayout params and assigns them back so the new margin takes
     * effect; the cast fails if logoLayout holds params of another type.
     */
    fun setCopyrightBottomMargin(bottomMargin: Int) {
        val lp = logoLayout.layoutParams as LayoutParams
        lp.bottomMargin = bottomMargin
        logoLayout.layoutParams = lp
    }

    /**
     * Must run after inflate, since every findViewById here searches the just-inflated layout to
     * fill the non-null fields declared above.
     */
    init {
        inflate(context, R.layout.logo_layout, this)

        logoLayout = findViewById(R.id.logo_layout)

        // Logo
        websiteLogo = findViewById(R.id.iv_bramerel_logo)

        websiteLogo.setOnClickListener {
            openUrl(context.getString(R.string.bramerel_website_url))
        }

        infoLogo = findViewById(R.id.iv_info_logo)
        infoLogo.setOnClickListener {
            showBottomPopup(it)
        }

        openStreetMapLink = findViewById(R.id.tv_openstreetmap_link)
    }


    /**
     * Each call inflates a fresh full-screen window whose link rows and cancel row all end by
     * dismissing it; being focusable lets back dismiss it.
     */
    fun createPopupWindow(@LayoutRes layout: Int): PopupWindow {
        val popupView = LayoutInflater.from(context).inflate(layout, null, false)
        val popupWindow = PopupWindow(
            popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.Animation_Design_BottomSheetDialog
        val bramerelLink = popupView.findViewById<FrameLayout>(R.id.bramerel_link)
        bramerelLink.setOnClickListener {
            openUrl(context.getString(R.string.bramerel_website_url))
            popupWindow.dismiss()
        }

        val osmLink = popupView.findViewById<TextView>(R.id.osm_link)
        osmLink.setOnClickListener {
            openUrl(context.getString(R.string.osm_copyright_url))
            popupWindow.dismiss()
        }

        val cancelText = popupView.findViewById<TextView>(R.id.bramerel_cancel)
        cancelText.setOnClickListener {
            popupWindow.dismiss()
        }

        return popupWindow
    }

    internal fun showBottomPopup(view: View) {
        // Stops a second tap from showing the already open popup again.
        if (!bottomPopupLazy.value.isShowing) {
            bottomPopupLazy.value.showAtLocation(view, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * If no app handles the URI, startActivity throws and nothing here catches it.
     */
    private fun openUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent()
        intent.data = uri
        intent.action = Intent.ACTION_VIEW
        context.startActivity(intent)
    }

}

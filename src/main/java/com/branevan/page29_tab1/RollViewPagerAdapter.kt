/*
 * Feeds a rolling pager one full-size, center-cropped ImageView per picture URL. The page count
 * equals the list size, and Glide loads each image asynchronously.
 */
package com.branevan.page29_tab1

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jude.rollviewpager.adapter.StaticPagerAdapter

class RollViewPagerAdapter(
    private val context: Context,
    private val pictureList: MutableList<String>) : StaticPagerAdapter() {

    override fun getCount(): Int {
        return pictureList.size
    }

    override fun getView(container: ViewGroup, position: Int): View {
        // Each getView call creates a new ImageView, and Glide is bound to the adapter's context
        // rather than the container's.
        val image = ImageView(container.context)
        Glide.with(context)
            .load(pictureList[position])
            .into(image)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }
}

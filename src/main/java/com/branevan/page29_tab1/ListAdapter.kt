/*
 * Binds each ListInfoData to a row: a Glide-loaded image from its URL, the first title line as the
 * heading, and a short excerpt of the second title line as the synopsis.
 */
package com.branevan.page29_tab1

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.branevan.page29_tab2.ListData
import com.branevan.sdkdemo.StringDecoder

open class ListAdapter(dateList: MutableList<ListData.ListInfoData>,
                       layoutResId: Int = R.layout.item1_list_view_layout):
    BaseQuickAdapter<ListData.ListInfoData, BaseViewHolder>(
        layoutResId,
        dateList
    ) {

    override fun convert(holder: BaseViewHolder, item: ListData.ListInfoData) {
        Glide.with(context)
            .load(item.imageUrl)
            .into(holder.getView<ImageView>(R.id.item_image))
        holder.setText(R.id.item_title, item.title.split("\n")[0])
        // Expects at least two title lines and a second line of 15 or more characters; it keeps
        // characters 0 to 14 and appends a decoded suffix, and otherwise throws.
        holder.setText(R.id.item_synopsis,
            item.title.split("\n")[1].subSequence(0,15).toString() + StringDecoder.decode("ClVP"))
    }
}

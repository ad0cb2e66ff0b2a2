package com.branevan.page29_tab3

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.branevan.game.utils.util.DisplayUtils

class ListAdapter(dateList: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item3_list_view_layout, dateList) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val roundediImagePP = RoundedCornersTransform(context, DisplayUtils.dp2px(context, 10))
        roundediImagePP.setNeedCorner(true, true, true, true)
        Glide.with(context)
            .load(item)
            .apply(
                RequestOptions.placeholderOf(R.color.transparent).transform(roundediImagePP)
            ).into(holder.getView<ImageView>(R.id.image))
    }
}

/*
 * Shows the detail of one list item: the first line of its title and its content text. start()
 * packs the item position and the category index as int extras, and initView reads them back to
 * index the shared DataParseModel list. Both back buttons finish the screen.
 */
package com.branevan.page29_tab1

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.branevan.page29_tab1.databinding.Activity1ListInfoLayoutBinding
import com.branevan.relaxbaseui.base.BaseActivity
import com.branevan.sdkdemo.StringDecoder

open class ListInfoActivity: BaseActivity<Activity1ListInfoLayoutBinding>(R.layout.activity1_list_info_layout) {

    private val viewModel by lazy { getActivityScopeViewModel(DataParseModel::class.java) }

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setNavBarVisibility(this, false)

        val infoNumber = intent.getIntExtra(StringDecoder.decode("VBQSGQQFBg0="), 0)
        val typeNumber = intent.getIntExtra(StringDecoder.decode("RxcAAwMFDxo1DRkK"), 0)

        binding.pageBack.setOnClickListener { finish() }
        binding.backBtn.setOnClickListener { finish() }

        try {
            // Both indexes default to 0. An out-of-range index or an empty shared list throws
            // here, is caught below, and leaves the views unfilled.
            val mList = viewModel.listDate[typeNumber].list[infoNumber]
            binding.titleName.text = mList.title.split("\n")[0]
            binding.content.text = mList.content
        } catch (e: Exception) {
                e.printStackTrace()
        }
    }

    companion object {
        fun start(
            context: Context,
            position: Int,
            classifyType: Int) {
            val intent = Intent(context, ListInfoActivity::class.java)
            intent.putExtra(StringDecoder.decode("VBQSGQQFBg0="), position)
            intent.putExtra(StringDecoder.decode("RxcAAwMFDxo1DRkK"), classifyType)
            context.startActivity(intent)
        }
    }
}

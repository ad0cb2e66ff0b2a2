package com.branevan.page29_tab2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.branevan.page29_tab1.DataParseModel
import com.branevan.page29_tab2.databinding.Activity2ListInfoLayoutBinding
import com.branevan.relaxbaseui.base.BaseActivity
import com.branevan.sdkdemo.StringDecoder

/** Tab 2's detail page: the same entry as tab 1's detail, on tab 2's own layout. */
class ListInfoActivity: BaseActivity<Activity2ListInfoLayoutBinding>(R.layout.activity2_list_info_layout) {

    private val viewModel by lazy { getActivityScopeViewModel(DataParseModel::class.java) }

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setNavBarVisibility(this, false)
        val infoNumber = intent.getIntExtra(StringDecoder.decode("VBQSGQQFBg0="), 0)
        val typeNumber = intent.getIntExtra(StringDecoder.decode("RxcAAwMFDxo1DRkK"), 0)

        binding.pageBack.setOnClickListener { finish() }
        binding.backBtn.setOnClickListener { finish() }
        try {
            val mList = viewModel.listDate[typeNumber].list[infoNumber]
            binding.titleName.text = mList.title.split("\n")[0]
            binding.content.text = mList.content
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun start(context: Context, position: Int, classifyType: Int) {
            val intent = Intent(context, ListInfoActivity::class.java)
            intent.putExtra(StringDecoder.decode("VBQSGQQFBg0="), position)
            intent.putExtra(StringDecoder.decode("RxcAAwMFDxo1DRkK"), classifyType)
            context.startActivity(intent)
        }
    }
}

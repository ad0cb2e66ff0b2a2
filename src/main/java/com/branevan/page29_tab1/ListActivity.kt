/*
 * Shows one category of the shared parsed list in a vertical RecyclerView, picked by an int extra
 * that start() puts under the same decoded key. Both back buttons close the screen. Tapping a row
 * opens ListInfoActivity with the row position and the category index, which it uses to look up
 * the same entry.
 */
package com.branevan.page29_tab1

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.branevan.page29_tab1.databinding.Activity1ListLayoutBinding
import com.branevan.relaxbaseui.base.BaseActivity
import com.branevan.sdkdemo.StringDecoder

class ListActivity : BaseActivity<Activity1ListLayoutBinding>(R.layout.activity1_list_layout) {

    private val viewModel by lazy { getActivityScopeViewModel(DataParseModel::class.java) }

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setNavBarVisibility(this, false)
        // Falls back to category 0 when the extra is missing.
        val typeNumber = intent.getIntExtra(StringDecoder.decode("RxcAAwMFDxo1DRkK"), 0)

        binding.pageBack.setOnClickListener { finish() }
        binding.backBtn.setOnClickListener { finish() }
        binding.listView.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false)

        // The shared list is empty after the process was recreated; without this category the
        // screen closes.
        val mList = viewModel.listDate.getOrNull(typeNumber)?.list ?: run {
            finish()
            return
        }
        val adapter = ListAdapter(mList)
        binding.listView.adapter = adapter
        // The position indexes the same list that was handed to the adapter, so ListInfoActivity
        // can reach the item again through listDate[typeNumber].list[position].
        adapter.setOnItemClickListener { _, _, position ->
            ListInfoActivity.start(this, position, typeNumber)
        }
    }

    companion object {
        fun start(
            context: Context,
            classifyType: Int
        ) {
            val intent = Intent(context, ListActivity::class.java)
            // Must use the same key that initView reads, or the screen always shows category 0.
            intent.putExtra(StringDecoder.decode("RxcAAwMFDxo1DRkK"), classifyType)
            context.startActivity(intent)
        }
    }
}

package com.branevan.page29_tab2

import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager

import com.branevan.game.utils.util.DisplayUtils
import com.branevan.page29_tab1.DataParseModel
import com.branevan.page29_tab2.databinding.Fragment2TabBinding
import com.branevan.relaxbaseui.adapterutils.VerticalItemDecoration
import com.branevan.relaxbaseui.base.BaseFragment
import com.branevan.sdkdemo.StringDecoder

class TabFragment : BaseFragment<Fragment2TabBinding>(R.layout.fragment_2_tab) {

    private val viewModel: DataParseModel by lazy { getActivityScopeViewModel(DataParseModel::class.java) }
    private val mShowListDate = ArrayList<ListData.ListInfoData>()
    private var mListAdapter: ListAdapter? = null
    private var classifyType = 0

    override fun initData() {
        viewModel.initData(requireContext())
        viewModel.mListDateResult.observe(this) { b ->
            if (!b) return@observe
            mShowListDate.clear()
            mShowListDate.addAll(viewModel.listDate[0].list)
            mListAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView() {
        try {

            binding.itemBtn1.setOnClickListener {
                binding.itemBtn1.setTextColor(Color.WHITE)
                binding.itemBtn2.setTextColor(Color.parseColor(StringDecoder.decode("")))
                binding.itemBtn3.setTextColor(Color.parseColor(StringDecoder.decode("")))
                binding.itemBtn1.setBackgroundResource(R.drawable.tab2_item_bg)
                binding.itemBtn2.setBackgroundResource(R.color.transparent)
                binding.itemBtn3.setBackgroundResource(R.color.transparent)
                classifyType = 0
                mShowListDate.clear()
                mShowListDate.addAll(viewModel.listDate[0].list)
                mListAdapter?.notifyDataSetChanged()
            }

            binding.itemBtn2.setOnClickListener {
                binding.itemBtn2.setTextColor(Color.WHITE)
                binding.itemBtn1.setTextColor(Color.parseColor(StringDecoder.decode("")))
                binding.itemBtn3.setTextColor(Color.parseColor(StringDecoder.decode("")))
                binding.itemBtn2.setBackgroundResource(R.drawable.item_bg1)
                binding.itemBtn1.setBackgroundResource(R.color.transparent)
                binding.itemBtn3.setBackgroundResource(R.color.transparent)
                classifyType = 1
                mShowListDate.clear()
                mShowListDate.addAll(viewModel.listDate[1].list)
                mListAdapter?.notifyDataSetChanged()
            }


            binding.itemBtn3.setOnClickListener {
                binding.itemBtn3.setTextColor(Color.WHITE)
                binding.itemBtn2.setTextColor(Color.parseColor(StringDecoder.decode("")))
                binding.itemBtn1.setTextColor(Color.parseColor(StringDecoder.decode("")))
                binding.itemBtn3.setBackgroundResource(R.drawable.item_bg1)
                binding.itemBtn2.setBackgroundResource(R.color.transparent)
                binding.itemBtn1.setBackgroundResource(R.color.transparent)
                classifyType = 2
                mShowListDate.clear()
                mShowListDate.addAll(viewModel.listDate[2].list)
                mListAdapter?.notifyDataSetChanged()
            }

            binding.listView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

            binding.listView.addItemDecoration(
                VerticalItemDecoration(
                    DisplayUtils.dp2px(requireContext(), 8)
                )
            )

            mListAdapter = ListAdapter(mShowListDate)
            binding.listView.adapter = mListAdapter
            mListAdapter?.setOnItemClickListener { adapter, view, position ->
                ListInfoActivity.start(requireContext(), position, classifyType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

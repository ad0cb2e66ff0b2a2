package com.branevan.page29_tab3

import androidx.recyclerview.widget.GridLayoutManager

import com.branevan.page29_tab3.databinding.Fragment3TabBinding
import com.branevan.relaxbaseui.base.BaseFragment
import com.branevan.sdkdemo.StringDecoder

class TabFragment : BaseFragment<Fragment3TabBinding>(R.layout.fragment_3_tab) {

    private val topImages = arrayListOf(
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
        StringDecoder.decode(""),
    )

    override fun initData() {

    }

    override fun initView() {
        try {
            binding.listView.layoutManager = GridLayoutManager(requireContext(), 2)
            val adapter = ListAdapter(topImages)
            binding.listView.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

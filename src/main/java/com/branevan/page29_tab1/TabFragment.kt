package com.branevan.page29_tab1

import com.branevan.page29_tab1.databinding.Fragment1TabBinding
import com.branevan.relaxbaseui.base.BaseFragment

/**
 * Tab 1: a banner, four category buttons that open that category's list, and the first three
 * entries of category 0 as featured items that open their detail.
 */
class TabFragment : BaseFragment<Fragment1TabBinding>(R.layout.fragment_1_tab) {

    /**
     * Scoped to the activity, so other pages of the same activity share the loaded data.
     */
    private val viewModel by lazy { getActivityScopeViewModel(DataParseModel::class.java) }

    override fun initData() {
        // Loading starts here; the observer runs when the result is posted.
        viewModel.initData(requireContext())
        viewModel.mListDateResult.observe(this) { b ->
            if (!b) return@observe
            val data = viewModel.listDate
            // Button i shows the title of category i.
            listOf(binding.itemBtn1, binding.itemBtn2, binding.itemBtn3, binding.itemBtn4)
                .forEachIndexed { i, button -> button.text = data[i].title }
            // At most three featured items. With fewer, the remaining slots keep their layout
            // content.
            val featured = data[0].list.take(3)
            binding.pagerImg.setAdapter(
                RollViewPagerAdapter(requireContext(), featured.map { it.imageUrl }.toMutableList()))
            val images = listOf(binding.itemImage1, binding.itemImage2, binding.itemImage3)
            val titles = listOf(binding.itemTitle1, binding.itemTitle2, binding.itemTitle3)
            val synopses = listOf(binding.itemSynopsis1, binding.itemSynopsis2, binding.itemSynopsis3)
            featured.forEachIndexed { i, item ->
                com.bumptech.glide.Glide.with(this).load(item.imageUrl).into(images[i])
                // Each title holds the headline on its first line and the synopsis on its second.
                titles[i].text = item.title.split("\n")[0]
                synopses[i].text = item.title.split("\n")[1]
            }
        }
    }

    override fun initView() {
        listOf(binding.image1 to binding.itemBtn1, binding.image2 to binding.itemBtn2,
            binding.image3 to binding.itemBtn3, binding.image4 to binding.itemBtn4)
            .forEachIndexed { i, (image, button) ->
                image.setOnClickListener { ListActivity.start(requireContext(), i) }
                button.setOnClickListener { ListActivity.start(requireContext(), i) }
            }
        // Opens the detail of featured item i.
        listOf(binding.itemBtn5, binding.itemBtn6, binding.itemBtn7).forEachIndexed { i, view ->
            view.setOnClickListener { ListInfoActivity.start(requireContext(), i, 0) }
        }
    }
}

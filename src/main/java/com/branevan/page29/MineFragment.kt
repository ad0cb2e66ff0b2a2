/*
 * Fills the profile screen from the shared app info: it shows the version name, and turns the
 * extra layout on only when that flag is explicitly true, so a missing app info hides it.
 */
package com.branevan.page29

import com.branevan.page29.databinding.FragmentMineBinding
import com.branevan.relaxbaseui.base.BaseFragment
import unnamed.AppInfoProvider

class MineFragment: BaseFragment<FragmentMineBinding>(R.layout.fragment_mine) {

    override fun initData() {
        binding.versionText.text = AppInfoProvider.appInfo?.versionName
        binding.mineFragmentLayout.setShowExtLayout(
            AppInfoProvider.appInfo?.isExtLayoutShown == true)
    }

    override fun initView() {}
}

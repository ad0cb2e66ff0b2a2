package com.branevan.relaxbaseui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Inflates layoutId through data binding; initView sets the views up, then initData fills them.
 */
abstract class BaseFragment<VB : ViewDataBinding>(private val layoutId: Int) : Fragment() {

    lateinit var binding: VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first, so initData can use the views it prepared.
        initView()
        initData()
    }

    abstract fun initData()

    abstract fun initView()

    /** The model is shared by every page of the host activity. */
    fun <T : ViewModel> getActivityScopeViewModel(modelClass: Class<T>): T =
        ViewModelProvider(requireActivity())[modelClass]
}

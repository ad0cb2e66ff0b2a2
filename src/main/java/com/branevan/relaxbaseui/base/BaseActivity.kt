package com.branevan.relaxbaseui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Inflates layoutId through data binding as the content view, then hands over to initView.
 */
abstract class BaseActivity<VB : ViewDataBinding>(private val layoutId: Int) : AppCompatActivity() {

    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is assigned here, before initView; reading it earlier throws
        // UninitializedPropertyAccessException.
        binding = DataBindingUtil.setContentView(this, layoutId)
        initView(savedInstanceState)
    }

    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * Scoped to this activity: the same class gives back the same instance while the activity's
     * store lives.
     */
    fun <T : ViewModel> getActivityScopeViewModel(modelClass: Class<T>): T =
        ViewModelProvider(this)[modelClass]
}

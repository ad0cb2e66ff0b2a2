/*
 * Loads a JSON asset into a list of ListData on an IO coroutine and reports success through a
 * LiveData flag. The parsed categories live in a companion list shared by every instance, so
 * initData parses only once per process and later calls just post true. Other screens read that
 * same list through listDate.
 */
package com.branevan.page29_tab1

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.branevan.page29_tab2.ListData
import com.branevan.sdkdemo.StringDecoder
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DataParseModel: ViewModel() {

    private val gson = Gson()
    val mListDateResult: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val listDate: List<ListData>
        get() = mListDate

    companion object {
        /**
         * Lives in the companion object, so every DataParseModel sees the same list; only
         * initJsonData adds to it.
         */
        private var mListDate: MutableList<ListData> = ArrayList()
    }

    private fun initJsonData(mContext: Context) = viewModelScope.launch(Dispatchers.IO) {
        val result = gson.fromJson<List<ListData>>(
            readJsonFile(mContext, StringDecoder.decode("UBoDQRQNHQJPHhoAAA==")),
            object : TypeToken<List<ListData>>() {}.type
        ) as MutableList<ListData>
        result?.let {
            mListDate.addAll(it)
            mListDateResult.postValue(true)
        } ?: mListDateResult.postValue(false)
    }

    /**
     * Returns null when the asset cannot be opened, instead of letting the IOException escape.
     */
    private fun readJsonFile(mContext: Context, jsonName: String): InputStreamReader? {
        try {
            val inputStream = mContext.resources.assets.open(jsonName)
            return InputStreamReader(inputStream)
        } catch (e: IOException) {
            return null
        }
    }

    fun initData(mContext: Context) {
        // An empty list means nothing has been parsed yet; a filled one skips the asset read and
        // reports success at once.
        if (mListDate.isEmpty()) {
            initJsonData(mContext)
        } else {
            mListDateResult.postValue(true)
        }
    }
}

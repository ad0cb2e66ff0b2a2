package com.branevan.page29_tab2

/** Tab 2's rows: tab 1's adapter on tab 2's own row layout. */
class ListAdapter(dateList: MutableList<ListData.ListInfoData>) :
    com.branevan.page29_tab1.ListAdapter(dateList, R.layout.item2_list_view_layout)

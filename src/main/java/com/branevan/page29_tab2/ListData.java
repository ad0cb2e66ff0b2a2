package com.branevan.page29_tab2;

import java.util.List;

public class ListData {

    //主标题
    public String title = "";

    public List<ListInfoData> list = null;

    //主图标题
    public class ListInfoData{

        public String title = "";
        public String imageUrl = "";
        public String content = "";
    }
}
